package lorbelor.playmee.musicplayer.pro.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import lorbelor.playmee.musicplayer.pro.promo.PlayerIntents;

/**
 * Receives media button broadcasts and hands play, pause, next and previous on to the service.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    public static final String TAG = MediaButtonReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read without a null check, so the intent must carry EXTRA_KEY_EVENT.
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        Log.i(TAG, "" + keyEvent.getKeyCode());

        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            String action = null;
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    action = "lorbelor.playmee.musicplayer.PLAY";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    action = "lorbelor.playmee.musicplayer.PAUSE";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    action = "lorbelor.playmee.musicplayer.NEXT";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    action = "lorbelor.playmee.musicplayer.PREVIOUS";
                    break;
            }
            // Keys reach this receiver only while no media session takes them; they go on to the
            // playback service.
            if (action != null) {
                context.startService(PlayerIntents.createServiceIntent(context, action));
            }
        }
    }

}
