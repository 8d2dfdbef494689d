/*
 * Coordinates music playback around one current MediaPlayback, which is either a local player from
 * CompatAudioPlayer.create or a CastPlayback. play() records a time slot, re-arms the sleep timer,
 * then resumes a paused player or starts the play list's current song. Starting or resuming goes
 * through registerReceivers, which creates the media session on first use and attaches call-state
 * listening, audio focus, and the noisy and headset receivers. The player reports back through
 * PlaybackListener callbacks that broadcast UI updates and refresh the notification, lockscreen
 * art, widgets and play history. Play list, artwork and cast session events arrive through
 * listeners registered in the constructor; a cast session start, resume or end hands the current
 * song and position to a new player through switchPlayer.
 */
package lorbelor.playmee.musicplayer.pro.playback;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import lorbelor.playmee.musicplayer.pro.storage.Endpoint;
import lorbelor.playmee.musicplayer.pro.async.RecentlyPlayedTracker;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkCache;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.notification.PlaybackNotification;
import lorbelor.playmee.musicplayer.pro.promo.AlbumArtHelper;
import lorbelor.playmee.musicplayer.pro.promo.AppConfig;
import lorbelor.playmee.musicplayer.pro.promo.PlayerIntents;
import lorbelor.playmee.musicplayer.pro.classes.SleepTime;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.timeslots.TimeSlotsDbHelper;

import android.support.v7.media.MediaRouter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.Date;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Controls playback: owns the current player, the media session, audio focus, call state and
 * headset handling, and switches between the local and the cast player.
 */
public class PlaybackController implements AudioManager.OnAudioFocusChangeListener,
        ArtworkCache.ArtworkListener, MediaPlayback.PlaybackListener,
        PlayListManager.PlayListListener {


    /**
     * Used both as the log tag and as the tag of the media session created in initMediaSession.
     */
    public static final String TAG = PlaybackController.class.getSimpleName();
    /**
     * Every system service, preference, database and broadcast in this class goes through this
     * context.
     */
    private Context context;
    /**
     * Temp indicator used to determine whether time slot has been opened or not
     * */
    private boolean timeSlotOpen;
    /**
     * Stays null until the first registerReceivers call, and is set back to null by releaseSession
     * and shutdown; lockscreen updates are skipped while it is null.
     */
    private MediaSessionCompat mediaSession;
    /**
     * Represents a player used to play songs
     */
    private MediaPlayback player;
    /**
     * Tracks the pause event when an incoming call is ringing so that the player
     * can automatically resume when the call is over.
     */
    private boolean pausedByCall = false;
    /**
     * Built once in the constructor; it is attached with LISTEN_CALL_STATE in registerReceivers
     * and detached with LISTEN_NONE on release.
     */
    private PhoneStateListener phoneStateListener;
    /**
     * Holds the sleep timer. A cancelled Timer cannot be scheduled again, so cancelTimer drops it
     * and startSleepTimer creates a fresh one.
     */
    private Timer timer;
    /**
     * Receiver used to detect that the headset has been plugged or unplugged
     */
    private HeadsetPlugReceiver headsetReceiver;
    /**
     * Matches the system broadcast sent when audio output is about to move back to the device
     * speaker, for example when headphones are pulled out.
     */
    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private NoisyAudioReceiver noisyReceiver = new NoisyAudioReceiver();
    /**
     * Read once at construction, so later changes to the setting are not seen by this instance.
     */
    private boolean gaplessEnabled;
    /**
     * Replaced by a new PlaybackNotification on every start or pause; only the latest one is
     * hidden by dismissNotification and releaseAll.
     */
    private PlaybackNotification notification;
    /**
     * Gets one recordPlay per playback start and is told to save in onPlayerUnbound.
     */
    private RecentlyPlayedTracker tracker;
    /**
     * The cast fields below stay null if Cast setup fails in the constructor.
     */
    private SessionManagerListener castSessionListener;
    private CastContext castContext;
    private SessionManager castSessionManager;
    private CastSession castSession;
    private MediaRouter mediaRouter;

    /**
     * The controller registers itself with the PlayListManager and ArtworkCache singletons here,
     * so their events can arrive as soon as the constructor returns.
     */
    public PlaybackController(Context context) {
        this.context = context;
        // This only builds the listener; call states are not observed until registerReceivers
        // runs.
        createPhoneStateListener();
        PlayListManager.getInstance(this.context).addListener(this);
        ArtworkCache.getInstance(this.context).addListener(this);
        timer = new Timer();
        headsetReceiver = new HeadsetPlugReceiver();
        tracker = new RecentlyPlayedTracker(this.context);
        gaplessEnabled = new AppConfig(this.context).isGaplessEnabled();

        // Any exception during Cast setup is only printed. The cast fields then stay null and no
        // CastSessionListener is registered, so no cast session events reach this controller.
        try {
            castContext = CastContext.getSharedInstance(this.context.getApplicationContext());
            castSessionManager = castContext.getSessionManager();
            castSession = castSessionManager.getCurrentCastSession();
            mediaRouter = MediaRouter.getInstance(this.context.getApplicationContext());

            castSessionListener = new CastSessionListener();
            castSessionManager.addSessionManagerListener(castSessionListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Instance created");
    }

    /**
     * The sleep timer is cancelled and armed again, so a sleep time changed since the last start
     * is picked up. resumeIfPaused is tried first. startPlayback runs only when there is no player
     * or the player is not paused, so calling play while a song is playing restarts the play
     * list's current song from position 0.
     */
    public void play() {
        openTimeSlot();
        cancelTimer();
        startSleepTimer();
        if (!resumeIfPaused()) {
            Log.d(TAG, "mAudioPlayer == null ");
            startPlayback();
        }
    }

    /**
     * Inserts one row into timeSlotsTable holding the start time in epoch milliseconds.
     * timeSlotOpen is set only after the insert and close succeed; any exception is printed and
     * leaves the flag unchanged.
     */
    private void openTimeSlot() {
        try {
            Long startedAt = new Date().getTime();
            TimeSlotsDbHelper timeSlotsDbHelper = new TimeSlotsDbHelper(context);
            ContentValues values = new ContentValues();
            values.put("startedAt", startedAt);

            SQLiteDatabase timeSlotsDb = timeSlotsDbHelper.openDatabase();
            timeSlotsDb.insert("timeSlotsTable", null, values);

            timeSlotsDbHelper.closeDatabase();
            timeSlotOpen = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null, paused or stopped player is left alone. The sleep timer also ends playback through
     * this method.
     */
    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Returns true only when an existing player was paused. In that case the receivers, audio
     * focus and media session are registered again before resuming, so media buttons and
     * interruptions keep working after the pause.
     */
    private boolean resumeIfPaused() {
        if (player != null) {
            Log.d(TAG, "mAudioPlayer != null");
            if (player.isPaused()) {
                Log.d(TAG, "mAudioPlayer.isPaused()");
                registerReceivers();
                player.resume();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false, and registers nothing, when the play list has no current song.
     */
    private boolean startPlayback() {
        MediaTrack song = PlayListManager.getInstance(context).getCurrentSong();
        boolean started = false;

        if (song != null) {
            Log.d(TAG, "handlePlayRequest has " + song.getTitle() + " to play");
            registerReceivers();
            if (player != null) {
                Log.d(TAG, "mAudioPlayer is not null, using same instance");
                // The resume position is reset so a position left on this player, for example by
                // switchPlayer, is not applied to the new song.
                player.setResumePosition(0);
                player.playSong(song);
            } else {
                // The callback is set before playSong so the first callbacks from the new player
                // already reach this controller. The equalizer setting is read only when the
                // player is created.
                player = CompatAudioPlayer.create(context);
                player.setCallback(this);
                player.setEqualizerEnabled(new AppConfig(context).isEqualizerEnabled());
                player.playSong(song);
            }
            started = true;
        } else {
            Log.d(TAG, "handlePlayRequest no song to play.");
        }
        return started;
    }

    /**
     * A new notification object is built for each call. The previous reference is dropped without
     * hide being called on it.
     */
    private void showNotification(MediaTrack track) {
        notification = new PlaybackNotification(context, track);
    }

    private void dismissNotification() {
        if (notification != null) {
            notification.hide();
        }
    }

    /**
     * Called on every start, resume and player switch. initMediaSession does nothing after the
     * first call, but the call listener, audio focus request and both receivers are registered
     * again each time.
     */
    private void registerReceivers() {
        initMediaSession();
        setCallStateListening(PhoneStateListener.LISTEN_CALL_STATE);
        requestAudioFocus(this);
        context.registerReceiver(noisyReceiver, noisyFilter);
        registerHeadsetReceiver();
    }

    private void registerHeadsetReceiver() {
        context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        Log.d(TAG, "registerHeadsetReceiver done");
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * The exception is caught so release paths work even when playback never started.
     */
    private void unregisterNoisyReceiver() {
        try {
            context.unregisterReceiver(noisyReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void unregisterHeadsetReceiver() {
        try {
            context.unregisterReceiver(headsetReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public MediaPlayback getPlayer() {
        return player;
    }

    /**
     * Audio Focus helper methods
     */
    private void requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        try {
            AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int result = manager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            Log.d(TAG, "focus result: " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "requestAudioFocus done " );
    }

    /**
     * Creates the media session used for media buttons and the lockscreen
     */
    private void initMediaSession() {
        Log.i(TAG, "in initMediaSession");
        if (mediaSession == null) {
            Log.i(TAG, "MediaSession does not exist, creating now...");
            ComponentName mediaButtonReceiver = new ComponentName(context.getPackageName(),
                    MediaButtonReceiver.class.getName());

            mediaSession = new MediaSessionCompat(context, TAG, mediaButtonReceiver, null);
            mediaSession.setCallback(new MediaButtonCallback());
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY)
                    .setState(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0)
                    .build();

            mediaSession.setPlaybackState(state);

            mediaSession.setActive(true);
        } else {
            Log.i(TAG, "MediaSession already exists, nothing to do, quiting...");
        }

    }

    /**
     * Does nothing when there is no player. It is also used when artist artwork finishes loading.
     */
    public void refreshLockscreenArt() {
        if (player != null) {
            loadLockscreenArt(player);
        }
    }

    /**
     * The bitmap loads asynchronously through Glide, and the session is updated from the
     * callbacks. The player passed in is captured, so the callbacks use that player even if the
     * field changes before the load ends.
     */
    private void loadLockscreenArt(final MediaPlayback player) {
        if (mediaSession != null) {
            String url = ArtworkCache.getInstance(context)
                    .getArtworkForBackground(context, player.getCurrentSong());
            Log.d(TAG, "Loading lockscreen bg from " + url);
            Glide.with(context).load(url).asBitmap()
                    .error(AlbumArtHelper.randomAlbumArtRes())
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                         Target<Bitmap> target, boolean isFirstResource) {
                            // Returning true marks the failure as handled, so the error image is
                            // not delivered to the target. The metadata is built with null art,
                            // and buildMetadata then falls back to the song's own album art.
                            updatePlaybackState(player, buildMetadata(player, null));
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model,
                                         Target<Bitmap> target, boolean isFromMemoryCache,
                                         boolean isFirstResource) {
                            Log.d(TAG, "resource ready");
                            // Returning false lets Glide go on to deliver the bitmap to the
                            // SimpleTarget below, which performs the session update.
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource,
                                      GlideAnimation<? super Bitmap> glideAnimation) {
                            Log.d(TAG, "resource ready");
                            updatePlaybackState(player, buildMetadata(player, resource));
                        }
                    });
        }
    }

    /**
     * The action offered is the opposite of the current state: PAUSE while playing, PLAY
     * otherwise. The state is PLAYING or PAUSED, never STOPPED, with the player's current position
     * and a speed of 1.0.
     */
    private void updatePlaybackState(MediaPlayback player, MediaMetadataCompat meta) {
        if (mediaSession != null) {
            PlaybackStateCompat state = new PlaybackStateCompat.Builder()
                    .setActions(player.isPlaying() ?
                            PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY)
                    .setState(player.isPlaying() ?
                            PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                            player.getCurrentPosition(), 1.0f)
                    .build();
            mediaSession.setPlaybackState(state);
            mediaSession.setMetadata(meta);
        }
    }

    /**
     * The title is always set. Album art is added only when the lockscreen art setting is on and
     * the player is playing, so a paused session shows no art. When no bitmap is passed in, the
     * song's own album art is loaded. The blur and grayscale settings then transform the bitmap in
     * that order.
     */
    private MediaMetadataCompat buildMetadata(MediaPlayback player, Bitmap art) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                player.getCurrentSong().getTitle());
        AppConfig config = new AppConfig(context);
        if (config.isLockscreenArtEnabled() && player.isPlaying()) {
            if (art == null) {
                art = player.getCurrentSong().loadAlbumArt(context);
            }

            if (config.isLockscreenBlurEnabled()) {
                art = com.b.a.a_2.a(art, 68);
            }
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, config.isLockscreenGrayscaleEnabled() ?
                    AlbumArtHelper.toGrayscale(art) : art);

        }
        return builder.build();
    }

    /**
     * Sets up the phone state listener
     */
    private void createPhoneStateListener() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                if (state == TelephonyManager.CALL_STATE_RINGING) {

                    Log.d(TAG, "Ringing, should pause on call: " + AppPrefs
                            .isPauseOnCall(context));
                    if (AppPrefs.isPauseOnCall(context)) {
                        if (player != null && player.isPlaying()) {
                            player.pause();
                            pausedByCall = true;
                        }
                    }

                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    Log.d(TAG, "Idle should pause on call: " + AppPrefs.isPauseOnCall(context));
                    if (AppPrefs.isPauseOnCall(context)) {
                        if (player != null && pausedByCall) {
                            player.resume();
                            pausedByCall = false;
                        }
                    }

                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    Log.d(TAG, "Off Hook should pause on call: " + AppPrefs.isPauseOnCall
                            (context));
                    if (AppPrefs.isPauseOnCall(context)) {
                        if (player != null && player.isPlaying()) {
                            player.pause();
                            pausedByCall = true;
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "focusChange: " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(TAG, "AUDIOFOCUS_GAIN should pause on call: " + AppPrefs.isPauseOnCall
                        (context));
                if (player != null) {
                    player.setVolume(1.0f, 1.0f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
//                We are going to lose focus
                Log.d(TAG, "AUDIOFOCUS_LOSS should pause on call: " + AppPrefs.isPauseOnCall
                        (context));
                if (AppPrefs.isPauseInGames(context)) {
                    if (AppPrefs.isPauseOnCall(context)) {
                        if (player != null && player.isPlaying()) {
                            player.pause();
                        }
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                if (player != null) {
                    player.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayback player) {
        broadcastUiUpdate();
    }

    @Override
    public void onBuffering(MediaPlayback player) {
        broadcastUiUpdate();
    }

    @Override
    public void onPlaybackStarted(MediaPlayback player) {
        Log.d(TAG, "OnPlaybackStarted");
        broadcastUiUpdate();
        showNotification(player.getCurrentSong());
        loadLockscreenArt(player);
        cancelTimer();
        startSleepTimer();

        PlayerIntents.sendWidgetUpdate(context, 9);

        Log.d(TAG, "song id: " + player.getCurrentSong().getTrackId());
        if (tracker != null) {
            // A play is recorded for the current track id each time playback starts.
            tracker.recordPlay(player.getCurrentSong().getTrackId());
        }

    }

    @Override
    public void onPaused(MediaPlayback player, int position) {
        broadcastUiUpdate();
        showNotification(player.getCurrentSong());
        loadLockscreenArt(player);
        onEmptyQueue();
        PlayerIntents.sendWidgetUpdate(context, 10);
    }

    /**
     * The local broadcast carries only the action string, with no extras.
     */
    private void broadcastUiUpdate() {
        Intent broadCastUiIntent = new Intent("UI_UPDATE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadCastUiIntent);
    }

    private void releaseSession() {
        // The call listener is detached and the noisy and headset receivers released before the
        // session itself.
        setCallStateListening(PhoneStateListener.LISTEN_NONE);
        unregisterNoisyReceiver();
        unregisterHeadsetReceiver();
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
        }
    }

    @Override
    public void onStopped(MediaPlayback player, int position, boolean handover) {
        // switchPlayer stops the outgoing player with handover set to true, so the notification
        // and widgets stay as they are while the new player takes over.
        Log.d(TAG, "OnPlaybackStopped:  position: " + position + "  " + handover);
        // Only a stop that is not a handover dismisses the notification and refreshes the UI and
        // widgets.
        if (!handover) {
            dismissNotification();
            broadcastUiUpdate();
            PlayerIntents.sendWidgetUpdate(context, 11);

        }
    }

    @Override
    public void onCompleted(MediaPlayback player) {
        Log.d(TAG, "OnPlaybackComplete: " + player.getCurrentSong().getTitle());
        broadcastUiUpdate();
        dismissNotification();
        PlayerIntents.sendWidgetUpdate(context, 11);
    }

    /**
     * Triggered by playback errors encountered on the player
     */
    @Override
    public void onError(final String file) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * Triggered when the current song of the play list changes; starts playback when asked to
     */
    @Override
    public void onCurrentChanged(int newSongIndex, boolean shouldPlay) {
        // A negative index, or shouldPlay being false, starts nothing.
        Log.d(TAG, "Current song changed to: " + newSongIndex + " should play: " + shouldPlay);
        if (newSongIndex >= 0) {
            if (shouldPlay) {
                startPlayback();
            }

        }
    }

    @Override
    public void onPlaybackStopped() {
        if (player != null) {
            player.stop(false);
            player = null;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("RESET_UI"));
        }
    }

    @Override
    public void onPlayerUnbound() {
        if (tracker != null) {
            tracker.saveRecent();
        }
    }

    @Override
    public void onRepeatModeChanged(PlayListManager.RepeatMode repeatMode) {
        Log.d(TAG, "Repeat Mode changed: " + repeatMode);
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void onSongAdded() {
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void onSongChanged() {
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void onArtistArtworkLoaded(Endpoint playable) {
        try {
            if (player != null && player.isPlaying() && (player.getCurrentSong().getEncodedAlbumArtist()
                            .equals(playable.getKey()) || player.getCurrentSong().getEncodedArtist().equals(playable.getKey()))) {
                refreshLockscreenArt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onArtistArtworkFailed(Endpoint playable) {

    }

    @Override
    public void onArtworkFound(String artworkPath) {

    }

    /**
     * Utility methods
     */
    private void setCallStateListening(int state) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(phoneStateListener, state);
        Log.d(TAG, "setCallStateListener done");
    }

    /**
     * Only ACTION_UP events are acted on, so a press that sends down and up is handled once.
     * Returning true consumes every event, including ACTION_DOWN, so the session's default button
     * handling never runs.
     */
    private class MediaButtonCallback extends MediaSessionCompat.Callback {

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
            KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Log.i(TAG, "onMediaButtonEvent");
            if (event.getAction() == KeyEvent.ACTION_UP) {
                handleMediaKey(event);
            }
            return true;
        }
    }

    /**
     * All keys are ignored when no player exists. Fast forward and rewind are only logged.
     * Previous and next move the play list position rather than driving the player directly.
     */
    private void handleMediaKey(KeyEvent event) {
        Log.i("handleMediaKey", "got it " + event.getKeyCode());
        if (player != null) {
            switch (event.getKeyCode()) {

                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    Log.d("handleMediaKey", "Forward");
                    break;

                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    Log.d("handleMediaKey", "Rewind");
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Log.d("handleMediaKey", "Pause");
                    if (player != null) {
                        player.pause();
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Log.d("handleMediaKey", "Play");
                    if (player != null) {
                        player.resume();
                    }

                    break;

                // The single play/pause key of a headset toggles.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.resume();
                    }
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Log.d("handleMediaKey", "Previous");
                    PlayListManager.getInstance(context).moveToPrevious();
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Log.d("handleMediaKey", "Next");
                    PlayListManager.getInstance(context).moveToNext();
                    break;
            }
        }
    }

    /**
     * The player is stopped and dropped first, and the session released. releaseAll then runs even
     * without a player: it hides the notification and detaches the call listener and both
     * receivers, and errors from receivers that were never registered are caught.
     */
    public void shutdown() {
        if (player != null) {
            player.stop(false);
            player = null;
            setCallStateListening(PhoneStateListener.LISTEN_NONE);
            if (mediaSession != null) {
                mediaSession.release();
                mediaSession = null;
            }
        }
        releaseAll();
    }

    private void onEmptyQueue() {
    }

    /**
     * Safe to call repeatedly; after the first call the field is null and nothing happens.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** The sleep time was set or cleared in the settings: the timer is armed for it again, or dropped. */
    public void updateSleepTimer() {
        cancelTimer();
        startSleepTimer();
    }

    /**
     * Arms the timer for the sleep time kept in the settings, a time of day (the current minute counts
     * as reached). When it is reached, playback pauses and the sleep time is cleared.
     */
    private void startSleepTimer() {
        SleepTime sleepTime = AppPrefs.getSleepTimer(context);
        if (sleepTime == null) {
            return;
        }
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, sleepTime.getHour());
        at.set(Calendar.MINUTE, sleepTime.getMinute());
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        // Example with a sleep time of 22:30: at 22:30:40, 22:30 plus one minute is still later
        // than now, so today is kept and the delay max(0, −40000) is 0, firing at once. At
        // 22:31:00 the sum equals now, so the target moves to 22:30 tomorrow. At 21:00 the delay
        // is 5,400,000 ms.
        if (at.getTimeInMillis() + 60000 <= now) {
            at.add(Calendar.DAY_OF_YEAR, 1);
        }
        // TimerTask runs on the Timer's own background thread, so the pause and the preference
        // change are posted to the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The sleep time is cleared before pausing. Otherwise the next play would
                        // call startSleepTimer, find the old time, and arm it again.
                        AppPrefs.clearSleepTimer(context);
                        pause();
                    }
                });
            }
        }, Math.max(0, at.getTimeInMillis() - now));
    }

    /**
     * Public release path; shutdown also ends here after stopping the player.
     */
    public void releaseAll() {
        if (notification != null) {
            notification.hide();
        }
        releaseSession();
    }

    /**
     * Resumes any paused player, including one the user paused by hand before plugging in.
     */
    private void resumeOnHeadsetPlug() {
        if (player != null && player.isPaused()) {
            player.resume();
        }
    }

    /**
     * Requires a current player, since its state and position are read first. The old state,
     * position and song are taken around stop(true), and the new player gets this controller as
     * callback and the old position before it plays. Example: old state 9 at 83,000 ms with
     * shouldResume true gives the new player resume position 83000 and playSong. States 10 and 12
     * only prepare the song. Other states leave the new player idle. If the old player has no
     * current song, the field keeps the stopped old player.
     */
    public void switchPlayer(MediaPlayback player, boolean shouldResume) {
        if (player == null) {
            throw new IllegalArgumentException("player cannot be null");
        }
        int oldState = this.player.getState();
        int resumePosition = this.player.getCurrentPosition();
        Log.d(TAG, "Current Position: " + resumePosition);
        this.player.stop(true);
        player.setCallback(this);
        player.setResumePosition(resumePosition);
        MediaTrack nowPlaying = this.player.getCurrentSong();
        if (nowPlaying != null) {
            Log.d(TAG, "Switching song: " + nowPlaying.getTitle() + " " + "old state: "
                    + oldState);
            this.player = player;
            switch (oldState) {
                case 9:
                    if (shouldResume) {
                        registerReceivers();
                        this.player.playSong(nowPlaying);
                    } else if (!shouldResume) {
                        registerReceivers();
                        this.player.prepareSong(nowPlaying);
                    } else {
                        this.player.stop(false);
                    }
                    break;
                case 10:
                case 12:
                    registerReceivers();
                    this.player.prepareSong(nowPlaying);
                    break;
                default:
                    Log.d(TAG, "Default called. Old state is " + oldState);
                    break;
            }
        } else {
            Log.d(TAG, "Failed to find a song to switch");
        }
    }

    /**
     * Session start and resume behave alike. When a player exists, the receivers are registered,
     * the media session is handed to MediaRouter, and playback moves to a new CastPlayback, still
     * playing if the old player was playing. Session end moves back to a new local player.
     */
    private class CastSessionListener implements SessionManagerListener {
        @Override
        public void onSessionStarted(Session session, String sessionId) {
            // The current cast session is stored even when there is no player to switch.
            castSession = castSessionManager.getCurrentCastSession();
            if (player != null) {
                registerReceivers();
                if (mediaSession != null) {
                    mediaRouter.setMediaSessionCompat(mediaSession);
                }
                CastPlayback player = new CastPlayback(context);
                // isPlaying is read from the outgoing player before switchPlayer replaces the
                // field.
                switchPlayer(player, PlaybackController.this.player.isPlaying());
                Log.d(TAG, "Player switched");
            }
            Log.d(TAG, "onSessionStarted");
        }

        @Override
        public void onSessionStartFailed(Session session, int error) {
            Log.d(TAG, "onSessionStartFailed");
        }

        @Override
        public void onSessionEnding(Session session) {
            Log.d(TAG, "onSessionEnding");
        }

        @Override
        public void onSessionResumed(Session session, boolean wasSuspended) {
            castSession = castSessionManager.getCurrentCastSession();
            if (player != null) {
                registerReceivers();
                if (mediaSession != null) {
                    mediaRouter.setMediaSessionCompat(mediaSession);
                }
                CastPlayback player = new CastPlayback(context);
                switchPlayer(player, PlaybackController.this.player.isPlaying());
                Log.d(TAG, "Player switched");
            }
            Log.d(TAG, "onSessionResumed");
        }

        @Override
        public void onSessionResumeFailed(Session session, int error) {
            Log.d(TAG, "onSessionResumeFailed");
        }

        @Override
        public void onSessionSuspended(Session session, int reason) {
            Log.d(TAG, "onSessionSuspended");
        }

        @Override
        public void onSessionEnded(Session session, int error) {
            try {
                // The local player gets the equalizer setting before taking over. When no player
                // exists, the isPlaying call throws, and the exception is caught and printed.
                MediaPlayback player = CompatAudioPlayer.create(context);
                player.setEqualizerEnabled(new AppConfig(context).isEqualizerEnabled());
                switchPlayer(player, PlaybackController.this.player.isPlaying());
                Log.d(TAG, "onSessionEnded");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onSessionResuming(Session session, String sessionId) {
            Log.d(TAG, "onSessionResuming");
        }

        @Override
        public void onSessionStarting(Session session) {
            Log.d(TAG, "onSessionStarting");
        }
    }

    private class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // By the platform's convention, state 0 means unplugged and 1 means plugged. The
                // -1 default for a missing extra falls through to the unknown case.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Log.d(TAG, "Headset is unplugged");
                        try {
                            if (player != null && player.isPlaying()) {
                                player.pause();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        resumeOnHeadsetPlug();
                        Log.d(TAG, "Headset is plugged");
                        break;
                    default:
                        Log.d(TAG, "unknown headset state");
                }

            }
        }
    }

    /**
     * Pauses a playing player when audio output is about to become noisy; it never resumes.
     * Exceptions from the player are caught and printed.
     */
    private class NoisyAudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                try {
                    if (player != null && player.isPlaying()) {
                        player.pause();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
