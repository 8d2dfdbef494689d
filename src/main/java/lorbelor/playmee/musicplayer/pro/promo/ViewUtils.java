/*
 * Toggles enabled state and visibility for several views at once; each setter is called only when
 * the view is not already in the target state.
 */
package lorbelor.playmee.musicplayer.pro.promo;

import android.view.View;

public class ViewUtils {

    public static void disableViews(View... views) {
        for (View view : views) {
            if (view.isEnabled()) {
                view.setEnabled(false);
            }
        }
    }


    public static void enableViews(View... views) {
        for (View view : views) {
            if (!view.isEnabled()) {
                view.setEnabled(true);
            }
        }
    }


    /**
     * Only VISIBLE views are hidden; an INVISIBLE view stays INVISIBLE.
     */
    private static void hideView(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }


    public static void hideViews(View... views) {
        for (View view : views) {
            hideView(view);
        }
    }

    /**
     * Only GONE views are shown, so an INVISIBLE view stays hidden.
     */
    private static void showView(View view) {
        if (view.getVisibility() == View.GONE) {
            view.setVisibility(View.VISIBLE);
        }
    }


    public static void showViews(View... views) {
        for (View view : views) {
            showView(view);
        }
    }
}
