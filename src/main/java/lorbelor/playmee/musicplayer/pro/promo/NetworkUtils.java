package lorbelor.playmee.musicplayer.pro.promo;

import android.content.Context;

public class NetworkUtils {

    /**
     * Width of the screen in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
