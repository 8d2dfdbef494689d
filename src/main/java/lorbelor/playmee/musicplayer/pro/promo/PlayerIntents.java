/*
 * Builds the intents that drive AudioPlayerService and broadcasts widget updates that carry a
 * status id.
 */
package lorbelor.playmee.musicplayer.pro.promo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import lorbelor.playmee.musicplayer.pro.service.AudioPlayerService;

public class PlayerIntents {

    public static void sendWidgetUpdate(Context context, int id) {
        // Broadcast to whatever receivers listen for this action; the id travels in the
        // "KEY_MEDIA_STATUS" extra.
        Intent intent = new Intent("lorbelor.playmee.musicplayer.UPDATE_WIDGET").putExtra("KEY_MEDIA_STATUS", id);
        context.sendBroadcast(intent);
    }

    public static PendingIntent createServicePendingIntent(Context context, Intent intent) {
        // With request code 0 and FLAG_UPDATE_CURRENT, intents that match by action and component
        // share one PendingIntent, and its extras are replaced by the latest intent's.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Intent createServiceIntent(Context context, String action) {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction(action);
        return intent;
    }
}
