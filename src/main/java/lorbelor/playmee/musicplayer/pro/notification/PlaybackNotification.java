/*
 * Posts the playback notification for one track from the constructor alone. The constructor
 * ensures the channel exists and reads the player's playing flag. From that flag it picks the
 * icon, the ongoing flag and whether the toggle action pauses or plays. Previous, toggle and next
 * become service PendingIntents through servicePendingIntent, and close is a broadcast. hide
 * removes the notification by the shared id.
 */
package lorbelor.playmee.musicplayer.pro.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.playback.MediaPlayback;
import lorbelor.playmee.musicplayer.pro.playback.MediaPlayerActivity;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;
import lorbelor.playmee.musicplayer.pro.promo.PlayerIntents;

/**
 * The playback notification: built and posted (or updated, under one id) on construction, with
 * the song, previous / play-pause / next, a tap that opens the player screen and a close action
 * that sends the "stop" broadcast.
 */
public class PlaybackNotification {

    /**
     * Shared by notify and hide, so hide removes whatever the latest instance posted, not only
     * this one's.
     */
    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";
    private final Context context;

    public PlaybackNotification(Context context, MediaTrack track) {
        this.context = context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, where a notification without one is not shown; creating
        // it again with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.playback_channel), NotificationManager.IMPORTANCE_LOW));
        }
        MediaPlayback player = PlayListManager.getInstance(context).getPlayer();
        // No player yet counts as not playing, so the notification then offers Play.
        boolean playing = player != null && player.isPlaying();

        Intent playerIntent = new Intent(context, MediaPlayerActivity.class);
        // setPackage keeps the stop broadcast inside this app.
        Intent stopIntent = new Intent("stop").setPackage(context.getPackageName());

        // The small icon shows the current state, while the toggle action offers the opposite
        // command: while playing it shows Pause and sends PAUSE. setOngoing(playing) lets the user
        // swipe the notification away only when playback is not running.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(track.getTitle())
                .setContentText(track.getArtist())
                .setSubText(track.getAlbum())
                .setOngoing(playing)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(context, 0, playerIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(android.R.drawable.ic_media_previous, context.getString(R.string.action_previous),
                        servicePendingIntent("lorbelor.playmee.musicplayer.PREVIOUS"))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        context.getString(playing ? R.string.action_pause : R.string.action_play),
                        servicePendingIntent(playing ? "lorbelor.playmee.musicplayer.PAUSE"
                                : "lorbelor.playmee.musicplayer.PLAY"))
                .addAction(android.R.drawable.ic_media_next, context.getString(R.string.action_next),
                        servicePendingIntent("lorbelor.playmee.musicplayer.NEXT"))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.action_close),
                        PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Posting under the same id updates the existing entry instead of adding another.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Each action button gets its own PendingIntent, built by PlayerIntents from the action
     * string.
     */
    private PendingIntent servicePendingIntent(String action) {
        return PlayerIntents.createServicePendingIntent(context,
                PlayerIntents.createServiceIntent(context, action));
    }

    public void hide() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }
}
