package lorbelor.playmee.musicplayer.pro.promo;

import android.util.Log;

public class LogUtil {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
