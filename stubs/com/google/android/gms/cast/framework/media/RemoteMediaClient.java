/*
 * Of the listener callbacks, only onStatusUpdated is ever called here; the SDK also calls
 * onMetadataUpdated, onQueueStatusUpdated and the others.
 */
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Cast SDK's RemoteMediaClient together with the receiver it controls.
 * Loading fetches the media URL over HTTP on a worker thread, as a receiver does (percent-encoding
 * it as a browser does), reads the MP3's length with mp3agic, then reports PLAYING (or PAUSED
 * without autoplay) through the listeners on the main thread.
 */
public class RemoteMediaClient {
    private static final String TAG = "RemoteMediaClient";

    public interface Listener {
        void onMetadataUpdated();
        void onStatusUpdated();
        void onQueueStatusUpdated();
        void onAdBreakStatusUpdated();
        void onPreloadStatusUpdated();
        void onSendingRemoteMediaRequest();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long positionBase;
    private long playingSince;
    private long duration;
    private int loadCount;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void load(final MediaInfo info, final boolean autoplay, final long position) {
        final int load = ++loadCount;
        mediaInfo = info;
        positionBase = position;
        duration = 0;
        playerState = MediaStatus.PLAYER_STATE_BUFFERING;
        notifyStatus();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long length = fetch(info.getContentId());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load != loadCount) {
                            return;
                        }
                        if (length < 0) {
                            playerState = MediaStatus.PLAYER_STATE_IDLE;
                            idleReason = MediaStatus.IDLE_REASON_ERROR;
                        } else {
                            playerState = autoplay ? MediaStatus.PLAYER_STATE_PLAYING
                                    : MediaStatus.PLAYER_STATE_PAUSED;
                            playingSince = SystemClock.elapsedRealtime();
                            duration = length;
                        }
                        notifyStatus();
                    }
                });
            }
        }).start();
    }

    /** The length in milliseconds of the MP3 at url, or -1 when it can't be fetched or read. */
    private static long fetch(String url) {
        File media = null;
        try {
            URL given = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) new URI(given.getProtocol(), null,
                    given.getHost(), given.getPort(), given.getPath(), given.getQuery(), null).toURL().openConnection();
            if (connection.getResponseCode() != 200) {
                Log.e(TAG, "Receiver got " + connection.getResponseCode() + " for " + url);
                return -1;
            }
            media = File.createTempFile("receiver", ".mp3");
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, media.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return new Mp3File(media.getPath()).getLengthInMilliseconds();
        } catch (Exception e) {
            Log.e(TAG, "Receiver cannot play " + url, e);
            return -1;
        } finally {
            if (media != null) {
                media.delete();
            }
        }
    }

    /**
     * pause, play and seek act at once and return nothing, whereas the SDK's versions return a
     * PendingResult that the receiver answers.
     */
    public void pause() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            positionBase = getApproximateStreamPosition();
            playerState = MediaStatus.PLAYER_STATE_PAUSED;
            notifyStatus();
        }
    }

    public void play() {
        if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
            playingSince = SystemClock.elapsedRealtime();
            playerState = MediaStatus.PLAYER_STATE_PLAYING;
            notifyStatus();
        }
    }

    public void seek(long position) {
        positionBase = position;
        playingSince = SystemClock.elapsedRealtime();
        notifyStatus();
    }

    /**
     * Nothing stops playback at the duration: the position keeps growing and the state never turns
     * IDLE with IDLE_REASON_FINISHED, as the SDK reports when media ends.
     */
    public long getApproximateStreamPosition() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING
                ? positionBase + SystemClock.elapsedRealtime() - playingSince : positionBase;
    }

    /** The length of what the receiver fetched, 0 before or on failure. */
    public long getStreamDuration() {
        return duration;
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean hasMediaSession() {
        return mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    /** The receiver stops playing when the session ends with stopCasting. */
    public void stopPlayer() {
        loadCount++;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_NONE;
        notifyStatus();
    }

    private void notifyStatus() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onStatusUpdated();
        }
    }
}
