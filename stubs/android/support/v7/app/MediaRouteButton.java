package android.support.v7.app;

import android.content.Context;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for mediarouter-v7's MediaRouteButton (not served). A tap stands for the route chooser:
 * it selects the first route matching the selector, or ends the selected one.
 */
public class MediaRouteButton extends Button {
    private MediaRouteSelector selector;

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Cast");
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        MediaRouter router = MediaRouter.getInstance(getContext());
        if (router.getSelectedRoute() != null) {
            router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
            return true;
        }
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (selector != null && selector.matches(route)) {
                router.selectRoute(route);
                break;
            }
        }
        return true;
    }
}
