/*
 * Receives a broadcast and only builds an AppConfig for the application context, keeping it in the
 * store field; nothing is read, written, shown or scheduled.
 */
package lorbelor.playmee.musicplayer.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lorbelor.playmee.musicplayer.pro.promo.AppConfig;

public class Notification_Pre_Display extends BroadcastReceiver {
    AppConfig store;
    @Override
    public void onReceive(Context context, Intent intent) {

        Context contextApp = context.getApplicationContext();
        store = new AppConfig(contextApp);
    }
}
