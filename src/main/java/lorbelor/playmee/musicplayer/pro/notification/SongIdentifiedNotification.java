package lorbelor.playmee.musicplayer.pro.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;

/**
 * Tells the result of an identification that finished while no screen was listening: the title,
 * artist and album found for the track. Each track has its own notification.
 */
public class SongIdentifiedNotification {

    private final Context context;
    private final MediaTrack track;

    public SongIdentifiedNotification(Context context, MediaTrack track) {
        this.context = context.getApplicationContext();
        this.track = track;
    }

    public void show() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.default_art)
                .setContentTitle(context.getString(R.string.song_identified, track.getTitle()))
                .setContentText(track.getArtist() + " - " + track.getAlbum())
                .setAutoCancel(true);
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(track.getTrackId(), builder.build());
    }
}
