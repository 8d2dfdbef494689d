/*
 * Routes are fixed at construction: one Cast route, never added or removed later, in place of the
 * library's route discovery.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for mediarouter-v7's MediaRouter (not served). The network it sees holds one Cast
 * device, the stand-in receiver of the Cast stand-in, running the default media receiver.
 * Selecting its route starts a Cast session; unselecting ends it.
 */
public final class MediaRouter {
    public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;
    public static final int UNSELECT_REASON_STOPPED = 2;

    private static MediaRouter instance;
    private final Context context;
    private final List<RouteInfo> routes = new ArrayList<>();
    private final List<Object[]> callbacks = new ArrayList<>();
    private RouteInfo selected;

    private MediaRouter(Context context) {
        this.context = context.getApplicationContext();
        routes.add(new RouteInfo(Collections.singletonList(CastMediaControlIntent.categoryForCast("CC1AD845")),
                new CastDevice("Living room speaker").toBundle()));
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (instance == null) {
            instance = new MediaRouter(context);
        }
        return instance;
    }

    /**
     * The flags are ignored, so no active scan happens, unlike the library.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
        callbacks.add(new Object[]{selector, callback});
        for (RouteInfo route : routes) {
            if (selector.matches(route)) {
                callback.onRouteAdded(this, route);
            }
        }
    }

    public void removeCallback(Callback callback) {
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            if (callbacks.get(i)[1] == callback) {
                callbacks.remove(i);
            }
        }
    }

    /**
     * This stub ignores the session, unlike the library, which keeps and uses it.
     */
    public void setMediaSessionCompat(MediaSessionCompat mediaSession) {
    }

    public List<RouteInfo> getRoutes() {
        return Collections.unmodifiableList(routes);
    }

    /**
     * This is null before any selection and after unselect, whereas the library always has a
     * selected route and falls back to the default route.
     */
    public RouteInfo getSelectedRoute() {
        return selected;
    }

    public void selectRoute(RouteInfo route) {
        if (route == selected) {
            return;
        }
        unselect(UNSELECT_REASON_STOPPED);
        selected = route;
        for (Object[] entry : new ArrayList<>(callbacks)) {
            if (((MediaRouteSelector) entry[0]).matches(route)) {
                ((Callback) entry[1]).onRouteSelected(this, route);
            }
        }
        CastContext.getSharedInstance(context).getSessionManager().startSession();
    }

    public void unselect(int reason) {
        RouteInfo route = selected;
        if (route == null) {
            return;
        }
        selected = null;
        CastContext.getSharedInstance(context).getSessionManager().endCurrentSession(reason == UNSELECT_REASON_STOPPED);
        for (Object[] entry : new ArrayList<>(callbacks)) {
            if (((MediaRouteSelector) entry[0]).matches(route)) {
                ((Callback) entry[1]).onRouteUnselected(this, route);
            }
        }
    }

    public abstract static class Callback {
        public void onRouteAdded(MediaRouter router, RouteInfo route) {
        }

        public void onRouteRemoved(MediaRouter router, RouteInfo route) {
        }

        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route) {
        }
    }

    public static class RouteInfo {
        private final List<String> controlCategories;
        private final Bundle extras;

        RouteInfo(List<String> controlCategories, Bundle extras) {
            this.controlCategories = controlCategories;
            this.extras = extras;
        }

        public List<String> getControlCategories() {
            return controlCategories;
        }

        public Bundle getExtras() {
            return extras;
        }
    }
}
