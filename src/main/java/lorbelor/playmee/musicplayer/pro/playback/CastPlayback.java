/*
 * Plays tracks on a Cast receiver by serving the local file over HTTP from this device and telling
 * the current session's RemoteMediaClient to load that URL. playSong and prepareSong both set up a
 * StreamingServer for the track, build Cast metadata with an album art URL from ArtworkCache, and
 * call load with autoplay on or off. Receiver status changes come back through RemoteListener into
 * updatePlaybackState, which maps player states onto the int state field and PlaybackListener
 * events; a finished track advances the shared PlayListManager queue and plays the next one. The
 * position field is the start offset for every load, and getCurrentPosition returns it while no
 * session is connected.
 */
package lorbelor.playmee.musicplayer.pro.playback;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.util.Log;

import lorbelor.playmee.musicplayer.pro.cache.ArtworkCache;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.server.StreamingServer;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

public class CastPlayback extends MediaPlayback {
    private static final String TAG = CastPlayback.class.getSimpleName();

    private final Context context;
    private StreamingServer streamingServer;
    /**
     * Holds the codes labelled in this class's comments (stopped, playing, paused, completed,
     * buffering); isPaused, isReady and getState read it directly instead of asking the receiver.
     */
    private int state;
    /**
     * Keeps one end of track from being handled twice: the receiver may repeat IDLE/FINISHED
     * status updates, and only the first one calls onCompleted and playNextFromQueue. A later
     * PLAYING or PAUSED status clears it.
     */
    private boolean finished;
    private final RemoteMediaClient remoteClient;
    private final RemoteListener remoteListener;
    /**
     * Base URL of the local streaming server, built from the Wi-Fi IPv4 address and a fixed port,
     * and ending in a slash; track paths and the art path are appended to it.
     */
    private String serverUrl;
    /**
     * Relative art path from ArtworkCache; it starts empty and is passed to the server only when
     * non-empty.
     */
    private String artPath;
    private PlaybackListener callback;
    /**
     * Offset in milliseconds handed to every load call; seekTo, pause and setResumePosition set
     * it, and a finished track resets it to 0. It is volatile because listener callbacks also
     * write it.
     */
    private volatile int position;

    /**
     * Last "itemId" found in the receiver's custom data by updateMetadata.
     */
    private volatile String currentItemId;

    private MediaTrack currentSong;

    /**
     * A Cast session must already be current, because getRemoteMediaClient is called on it with no
     * null check. The listener is registered last, so status updates start as soon as construction
     * ends.
     */
    public CastPlayback(Context context) {
        this.context = context.getApplicationContext();

        this.remoteClient = CastContext.getSharedInstance(this.context).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        this.remoteListener = new RemoteListener();

        artPath = "";

        // Get device ip
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getIpAddress packs the IPv4 address with the first octet in the lowest byte, so
            // shifting by 0, 8, 16 and 24 and masking each with 0xff prints the octets in dotted
            // order.
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            String ip = String.format("%d.%d.%d.%d",
                    (ipAddress & 0xff),
                    (ipAddress >> 8 & 0xff),
                    (ipAddress >> 16 & 0xff),
                    (ipAddress >> 24 & 0xff));
            // "http://IP_ADDRESS:PORT/".
            serverUrl = "http://" + ip + ":" + "8089" + "/";
            Log.d(TAG, "Please access! " + serverUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        registerCallback();
    }





    /**
     * stop removes this listener, so call this again before reusing the object after stop.
     */
    public void registerCallback() {
        remoteClient.addListener(remoteListener);
    }


    @Override
    public void play() {
    }

    @Override
    public void playSong(MediaTrack musicSong) {
        Log.d(TAG, "Trying to play: "+musicSong.getTitle());

        try {

            currentSong = musicSong;
            try {
                // Art lookup failures are only logged, so a track with no art still plays.
                artPath = ArtworkCache.getInstance(context).getAlbumArt(context, currentSong);
            } catch (Exception e) {
                e.printStackTrace();
            }

            /* Check the streaming server is already running or not */
            if (streamingServer != null && streamingServer.isRunning()) {
                streamingServer.stop();
                streamingServer = null;
                Log.d(TAG, "Stopped servers");

            }

            /* Start the streaming server */
            if (streamingServer == null) {
                streamingServer = new StreamingServer(context);

                streamingServer.setSongPath(currentSong.getPath());
                if (artPath != null && !artPath.equals("")) {
                    streamingServer.setArtworkPath(artPath);
                }
                streamingServer.start();
            } else {
                streamingServer.stop();

                streamingServer.setSongPath(currentSong.getPath());
                streamingServer.start();
            }

            // play the song
            loadRemoteMedia(true);

            // buffering
            state = 12;
            // Buffering is reported at once after the load request; the receiver's status updates
            // then overwrite state through updatePlaybackState.
            if (callback != null) {
                callback.onBuffering(this);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception loading media ");
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    /**
     * Called only from the finished-idle branch. moveToNextSilent advances the shared queue and
     * the song it lands on is played; a null song ends playback with no further call.
     */
    private void playNextFromQueue() {
        PlayListManager.getInstance(context).moveToNextSilent();
        MediaTrack currentSong = PlayListManager.getInstance(context).getCurrentSong();
        if (currentSong != null) {
            playSong(currentSong);
        }
    }


    /**
     * Same server setup as playSong, but the receiver loads the media without starting it, so a
     * later resume is needed to hear it.
     */
    @Override
    public void prepareSong(MediaTrack musicSong) {

        Log.d(TAG, "Trying to prepare: "+musicSong.getTitle());

        try {
            currentSong = musicSong;
            try {
                artPath = ArtworkCache.getInstance(context).getAlbumArt(context, currentSong);
            } catch (Exception e) {
                e.printStackTrace();
            }

           /* Check the streaming server is already running or not */
            if (streamingServer != null && streamingServer.isRunning()) {
                streamingServer.stop();
                streamingServer = null;

                Log.d(TAG, "Stopped servers");

            }

            /* Start the streaming server */
            if (streamingServer == null) {
                streamingServer = new StreamingServer(context);

                streamingServer.setSongPath(currentSong.getPath());
                if (artPath != null && !artPath.equals("")) {
                    streamingServer.setArtworkPath(artPath);
                }
                streamingServer.start();
            } else {
                // A server that stop() left behind is started again with the new song.
                streamingServer.setSongPath(currentSong.getPath());
                streamingServer.start();
            }

           loadRemoteMedia(false);

            // buffering
            state = 12;
            if (callback != null) {
                callback.onBuffering(this);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception loading media ");
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }

    }


    /**
     * With a session, this pauses the receiver and saves the approximate position, so
     * getCurrentPosition and any later load can use it. With no session, it loads the current song
     * paused at the stored position.
     */
    @Override
    public void pause() {
        try {
            if (remoteClient.hasMediaSession()) {
                // Already connected, then pause
                remoteClient.pause();
                position = (int) remoteClient.getApproximateStreamPosition();
                // paused
                state = 10;
                Log.d(TAG,"Paused");

            } else {

                // Not connected to a device
                loadRemoteMedia(false);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception pausing cast playback");
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    @Override
    public void setEqualizerEnabled(boolean enabled) {
        // nothing to implement
    }

    /**
     * Only sends play; state changes when the receiver reports PLAYING.
     */
    @Override
    public void resume() {
        if (remoteClient != null) {
            remoteClient.play();
        }
    }

    /**
     * The position is stored in both branches so a later load starts there; with no session the
     * current song is loaded, not played, at that offset.
     */
    @Override
    public void seekTo(int position) {
        try {
            if (remoteClient.hasMediaSession()) {
                // Already connected, then seekTo
                remoteClient.seek(position);
                this.position = position;
            } else {
                this.position = position;
                // Not connected to a device, so just remember the intermediate position
                // and seek after connection
                loadRemoteMedia(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception pausing cast playback");
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
    }

    /**
     * Only the local server and the listener are shut down; no command is sent to the receiver.
     * onStopped gets 0 as the state and passes handover through unchanged.
     */
    @Override
    public void stop(boolean handover) {
        // stop the streaming server
        if (streamingServer != null && streamingServer.isRunning()) {
            streamingServer.stop();
            Log.d(TAG,"Streaming server stopped");
        }

        // stop the cast client remote
        remoteClient.removeListener(remoteListener);

        // set state: stopped
        state = 1;


        if (callback != null) {
            callback.onStopped(this, 0, handover);
        }
    }

    /**
     * Looks up the current session on every call rather than using the one captured in the
     * constructor.
     */
    public boolean isCastConnected() {
        CastSession currentCastSession = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        return currentCastSession != null && currentCastSession.isConnected();
    }

    @Override
    public boolean isPlaying() {
        return isCastConnected() && remoteClient.isPlaying();
    }

    @Override
    public boolean isPaused() {
        Log.d(TAG,"isPaused() Status: " + state);
        return state == 10;
    }

    @Override
    public boolean isReady() {
        // True only while state holds the buffering code.
        return  state == 12;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public int getDuration() {
        // Stream duration in milliseconds as reported by the receiver, or 0 with no connected
        // session.
        return isCastConnected() ? (int) remoteClient.getStreamDuration() : 0;
    }

    @Override
    public int getBufferedPosition() {
        return 0;
    }

    @Override
    public MediaTrack getCurrentSong() {
        return currentSong;
    }

    @Override
    public void setCallback(PlaybackListener callback) {
        this.callback = callback;
    }

    @Override
    public int getCurrentPosition() {
        // Falls back to the stored offset when not connected, so a position saved by pause or
        // seekTo is still reported.
        return !isCastConnected() ? position : (int) remoteClient.getApproximateStreamPosition();
    }

    @Override
    public void setResumePosition(int resumePosition) {
        position = resumePosition;
    }

    // loads a new media.
    private void loadRemoteMedia(boolean autoPlay) throws JSONException {
        // Metadata is rebuilt from currentSong on every load, so currentSong must be set before
        // any caller reaches this method.
        MediaMetadataCompat metadata = buildMetadata(currentSong);
        MediaInfo remoteMediaInfo = buildMediaInfo(serverUrl, currentSong, metadata);

        // The third argument is the start position in milliseconds, taken from position.
        remoteClient.load(remoteMediaInfo, autoPlay, position);
    }

    /**
     * The art URI is serverUrl + "/" + artPath; since serverUrl already ends in a slash, the
     * result has two slashes before the art path.
     */
    private MediaMetadataCompat buildMetadata(MediaTrack musicSong) {
        final MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();

        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, musicSong.getTitle());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, musicSong.getArtist());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, musicSong.getAlbum());
        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, serverUrl +"/" + artPath );

        return metadataBuilder.build();
    }

    /**
     * The stream URL is serverUrl followed by the track's file path, so the server must answer
     * requests for that path. The content type is fixed to audio/mpeg and the stream type to
     * buffered.
     */
    private static MediaInfo buildMediaInfo(String serverUrl, MediaTrack musicSong, MediaMetadataCompat metadata) {

        MediaMetadata castMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        castMetadata.putString(MediaMetadata.KEY_TITLE, metadata.getDescription().getTitle() == null ? "" : metadata.getDescription().getTitle().toString());
        castMetadata.putString(MediaMetadata.KEY_SUBTITLE, metadata.getDescription().getSubtitle() == null ? "" : metadata.getDescription().getSubtitle().toString());
        castMetadata.putString(MediaMetadata.KEY_ALBUM_ARTIST, metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST));
        castMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));

        // encodedPath stores the whole art URL string as the path part, without parsing out its
        // scheme or host.
        WebImage image = new WebImage(new Uri.Builder().encodedPath(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)).build());
        castMetadata.addImage(image);

        // The same image is added twice.
        castMetadata.addImage(image);

        String targetUri = serverUrl + musicSong.getPath();
        Log.d(TAG, "targetUri: " + targetUri);

        return new MediaInfo.Builder(targetUri)
                .setContentType("audio/mpeg")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(castMetadata)
                .build();
    }

    // Update metadata when needed
    private void updateMetadata() {
        // A null MediaInfo or custom data with no "itemId" leaves currentItemId as it was; JSON
        // errors are only logged.
        try {
            MediaInfo mediaInfo = remoteClient.getMediaInfo();
            if (mediaInfo == null) {
                return;
            }
            JSONObject customData = mediaInfo.getCustomData();
            if (customData != null && customData.has("itemId")) {

                String itemId = customData.getString("itemId");
                if (!TextUtils.equals(currentItemId, itemId)) {
                    currentItemId = itemId;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Exception processing update metadata");
        }
    }

    // Update playback state when changed
    private void updatePlaybackState() {

        int status = remoteClient.getPlayerState();
        int idleReason = remoteClient.getIdleReason();

        Log.d(TAG, "updatePlaybackState status: " + status + " idleReason: " + idleReason);

        // PLAYING and PAUSED clear finished and refresh the item id before notifying; BUFFERING
        // only sets state and notifies.
        switch (status) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                // playing
                state = 9;
                finished = false;

                updateMetadata();
                if (callback != null) {
                    callback.onPlaybackStarted(this);
                }
                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                // paused
                state = 10;
                finished = false;

                updateMetadata();
                if (callback != null) {
                    callback.onPaused(this, getCurrentPosition());
                }
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                // IDLE for any other reason is ignored and state keeps its previous value.
                if (idleReason == MediaStatus.IDLE_REASON_FINISHED && !finished) {
                    Log.d(TAG, "Playback has finished");
                    finished = true;
                    // completed
                    state = 11;
                    // Reset so the next track loads from its start.
                    position = 0;

                    if (callback != null) {
                        callback.onCompleted(this);
                    }

                    // onCompleted fires before the next track's playSong runs.
                    playNextFromQueue();
                }
                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                // buffering
                state = 12;

                if (callback != null) {
                    callback.onBuffering(this);
                }
                break;
            default:
                Log.d(TAG,"State default : ");
            break;
        }
    }


    /**
     * Inner class, so its callbacks reach the outer player's fields. Only metadata and status
     * updates do work; the other events are ignored or just logged.
     */
    private class RemoteListener implements RemoteMediaClient.Listener {
        @Override
        public void onMetadataUpdated() {
            Log.d(TAG, "RemoteMediaClient.onMetadataUpdated");
            updateMetadata();
        }

        @Override
        public void onStatusUpdated() {
            Log.d(TAG, "RemoteMediaClient.onStatusUpdated");
            updatePlaybackState();
        }

        @Override
        public void onQueueStatusUpdated() {

        }

        @Override
        public void onAdBreakStatusUpdated() {
            Log.d(TAG, "onAdBreakStatusUpdated");
        }

        @Override
        public void onPreloadStatusUpdated() {

        }

        @Override
        public void onSendingRemoteMediaRequest() {

        }
    }
}
