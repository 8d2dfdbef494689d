/*
 * Drives a home-screen widget from "lorbelor.playmee.musicplayer.UPDATE_WIDGET" broadcasts; each
 * one reads the media status extra and asks PlayListManager for the current player. With a player,
 * it fills title and artist and shows either the play or the pause button. It also wires next,
 * previous and the widget body to their intents, and loads album art through Glide. Without a
 * player, it shows a bare play button. onUpdate does nothing, so the widget only changes when this
 * broadcast arrives, and the protected methods let a subclass change the component, layout or
 * image size.
 */
package lorbelor.playmee.musicplayer.pro.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.AppWidgetTarget;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkCache;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.promo.PlayerIntents;
import lorbelor.playmee.musicplayer.pro.playback.MediaPlayerActivity;
import lorbelor.playmee.musicplayer.pro.playback.MediaPlayback;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;

public class MyWidget extends AppWidgetProvider {

    private static final String TAG = MyWidget.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Log.d(TAG, "onReceive");
        // super.onReceive runs first so the standard widget callbacks still dispatch. Only this
        // custom action is handled here; its intent needs extras, and a missing KEY_MEDIA_STATUS
        // reads as 0.
        if (intent.getAction().equals("lorbelor.playmee.musicplayer.UPDATE_WIDGET")) {

            MediaPlayback player = PlayListManager.getInstance(context).getPlayer();
            int mediaStatus = intent.getExtras().getInt("KEY_MEDIA_STATUS");

            if (player != null)
                updateWidget(context, player, mediaStatus);
            else
                showDefaultState(context);
        }
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
    }

    /**
     * Builds one RemoteViews and applies it to every instance of this provider. Text and buttons
     * land at once through updateAppWidget, while Glide pushes the center-cropped art into
     * album_image later, when the bitmap is ready.
     */
    private void updateWidget(Context context, MediaPlayback player, int mediaStatus) {
        ComponentName widget = getComponentName(context);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        int ids[] = widgetManager.getAppWidgetIds(widget);
        RemoteViews views = createRemoteViews(context);
        bindPlaybackState(context, player.getCurrentSong(), mediaStatus, views);
        bindButtons(context, player.getCurrentSong(), views);
        String albumArtPath = ArtworkCache.getInstance(context).getAlbumArt(context, player.getCurrentSong());
        // Skipped when no widget instance is placed, since the AppWidgetTarget would have no ids
        // to update.
        if (ids.length > 0) {
            AppWidgetTarget viewsTarget = new AppWidgetTarget(context, views, R.id.album_image, getImageHeight(), getImageWidth(), ids);
            Glide.with(context)
                    .load(albumArtPath)
                    .asBitmap()
                    .centerCrop()
                    .into(viewsTarget);
        }
        widgetManager.updateAppWidget(widget, views);
    }

    /**
     * The widget body opens the player screen; next and previous send service intents built by
     * PlayerIntents.
     */
    protected void bindButtons(Context context, MediaTrack song, RemoteViews views) {
        views.setOnClickPendingIntent(R.id.parent, createContentIntent(context, song));
        views.setOnClickPendingIntent(R.id.bNext, PlayerIntents.createServicePendingIntent(context, PlayerIntents.createServiceIntent(context, "lorbelor.playmee.musicplayer.NEXT")));
        views.setOnClickPendingIntent(R.id.bprev, PlayerIntents.createServicePendingIntent(context, PlayerIntents.createServiceIntent(context, "lorbelor.playmee.musicplayer.PREVIOUS")));
    }

    private PendingIntent createContentIntent(Context context, MediaTrack song) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent for the player
        // screen across updates.
        return PendingIntent.getActivity(context, 0, createPlayerIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void bindPlaybackState(Context context, MediaTrack song, int mediaStatus, RemoteViews views) {
        views.setTextViewText(R.id.songTitle, song.getTitle());
        views.setTextViewText(R.id.artist, song.getArtist());

        // Status 9 shows pause wired to PAUSE. Any other value, including the 0 that a missing
        // extra gives, shows play wired to PLAY. Only one of the two buttons is visible at a time.
        if (mediaStatus == 9) {
            views.setViewVisibility(R.id.bPlay, View.GONE);
            views.setViewVisibility(R.id.bPause, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.bPause, PlayerIntents.createServicePendingIntent(context, PlayerIntents.createServiceIntent(context, "lorbelor.playmee.musicplayer.PAUSE")));
        } else {
            views.setViewVisibility(R.id.bPause, View.GONE);
            views.setViewVisibility(R.id.bPlay, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.bPlay, PlayerIntents.createServicePendingIntent(context, PlayerIntents.createServiceIntent(context, "lorbelor.playmee.musicplayer.PLAY")));
        }
    }

    /**
     * Width and height requested for the album art target, both 200.
     */
    protected int getImageWidth() {
        return 200;
    }

    protected int getImageHeight() {
        return 200;
    }

    protected ComponentName getComponentName(Context context) {
        return new ComponentName(context, MyWidget.class);
    }

    protected RemoteViews createRemoteViews(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.widget);
    }

    private Intent createPlayerIntent(Context context) {
        return new Intent(context, MediaPlayerActivity.class);
    }

    /**
     * Used when no player exists: only play stays active, while pause, next and previous get a
     * null click intent so taps on them do nothing. No title, artist or art is set.
     */
    protected void showDefaultState(Context context) {
        ComponentName widget = getComponentName(context);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = createRemoteViews(context);
        views.setViewVisibility(R.id.bPlay, View.VISIBLE);
        views.setViewVisibility(R.id.bPause, View.GONE);
        views.setOnClickPendingIntent(R.id.bPlay,
                PlayerIntents.createServicePendingIntent(context,
                        PlayerIntents.createServiceIntent(
                                context, "lorbelor.playmee.musicplayer.PLAY")));
        views.setOnClickPendingIntent(R.id.bPause, null);
        views.setOnClickPendingIntent(R.id.bNext, null);
        views.setOnClickPendingIntent(R.id.bprev, null);
        widgetManager.updateAppWidget(widget, views);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

}
