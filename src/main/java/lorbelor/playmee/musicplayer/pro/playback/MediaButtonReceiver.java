/*
 * Receives media-button broadcasts, reads the KeyEvent from the intent's EXTRA_KEY_EVENT extra,
 * logs its key code, and then tests whether the key was released.
 */
package lorbelor.playmee.musicplayer.pro.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {

    public static final String TAG = MediaButtonReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        Log.i(TAG, "" + keyEvent.getKeyCode());

        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
        }
    }

}
