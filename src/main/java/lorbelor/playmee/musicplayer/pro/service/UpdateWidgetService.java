package lorbelor.playmee.musicplayer.pro.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Brings the home screen widget up to date. Started with an int extra "action" (1: the player was
 * stopped).
 */
public class UpdateWidgetService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("action", 0) == 1) {
            new MyWidget().showDefaultState(this);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
