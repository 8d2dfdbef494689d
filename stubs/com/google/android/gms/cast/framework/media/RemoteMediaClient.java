package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Cast SDK's RemoteMediaClient together with the receiver it controls.
 * Method names are the ones the code calls: a(info, autoplay, position) load, b() pause, c() play,
 * a(long) seek, e() approximate position, f() stream duration, l() isPlaying, r() hasMediaSession,
 * h() media info, i() player state, j() idle reason, a(listener) / b(listener) add / remove.
 * Loading fetches the media URL over HTTP on a worker thread, as a receiver does, then reports
 * PLAYING (or PAUSED without autoplay) through the listeners on the main thread.
 */
public class RemoteMediaClient {
    private static final String TAG = "RemoteMediaClient";

    /**
     * a onMetadataUpdated, b onStatusUpdated, c onQueueStatusUpdated, d onAdBreakStatusUpdated,
     * e onPreloadStatusUpdated, f onSendingRemoteMediaRequest.
     */
    public interface Listener {
        void a();
        void b();
        void c();
        void d();
        void e();
        void f();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long positionBase;
    private long playingSince;
    private byte[] fetchedMedia;
    private int loadCount;

    public void a(Listener listener) {
        listeners.add(listener);
    }

    public void b(Listener listener) {
        listeners.remove(listener);
    }

    public void a(final MediaInfo info, final boolean autoplay, final long position) {
        final int load = ++loadCount;
        mediaInfo = info;
        positionBase = position;
        fetchedMedia = null;
        playerState = MediaStatus.PLAYER_STATE_BUFFERING;
        notifyStatus();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] media = fetch(info.getContentId());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load != loadCount) {
                            return;
                        }
                        fetchedMedia = media;
                        if (media == null) {
                            playerState = MediaStatus.PLAYER_STATE_IDLE;
                            idleReason = MediaStatus.IDLE_REASON_ERROR;
                        } else {
                            playerState = autoplay ? MediaStatus.PLAYER_STATE_PLAYING
                                    : MediaStatus.PLAYER_STATE_PAUSED;
                            playingSince = SystemClock.elapsedRealtime();
                        }
                        notifyStatus();
                    }
                });
            }
        }).start();
    }

    private static byte[] fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != 200) {
                Log.e(TAG, "Receiver got " + connection.getResponseCode() + " for " + url);
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "Receiver cannot fetch " + url, e);
            return null;
        }
    }

    public void b() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            positionBase = e();
            playerState = MediaStatus.PLAYER_STATE_PAUSED;
            notifyStatus();
        }
    }

    public void c() {
        if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
            playingSince = SystemClock.elapsedRealtime();
            playerState = MediaStatus.PLAYER_STATE_PLAYING;
            notifyStatus();
        }
    }

    public void a(long position) {
        positionBase = position;
        playingSince = SystemClock.elapsedRealtime();
        notifyStatus();
    }

    public long e() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING
                ? positionBase + SystemClock.elapsedRealtime() - playingSince : positionBase;
    }

    /** The receiver does not report a duration for what it fetched. */
    public long f() {
        return 0;
    }

    public boolean l() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    public boolean r() {
        return mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    public MediaInfo h() {
        return mediaInfo;
    }

    public int i() {
        return playerState;
    }

    public int j() {
        return idleReason;
    }

    /** The bytes the receiver fetched for the loaded media, or null before or on failure. */
    public byte[] getFetchedMedia() {
        return fetchedMedia;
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
            listener.b();
        }
    }
}
