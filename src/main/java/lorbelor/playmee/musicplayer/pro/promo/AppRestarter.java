package lorbelor.playmee.musicplayer.pro.promo;

import android.content.Context;
import android.content.Intent;

/**
 * Restarts the program at its launcher: the screens open now are closed and the start screen opens
 * in a new task, reading the settings afresh.
 */
public class AppRestarter {

    public static void restart(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
