/*
 * Plays local audio files through Android's MediaPlayer, and keeps a second player for the
 * playlist's next track linked with setNextMediaPlayer so tracks follow each other without a gap.
 * playSong and prepareSong release both players, build a new one from the track path, and then
 * either start it or hold it paused; prepareNextSong then asks PlayListManager for the following
 * track and links it. When a track ends, the completion listener either promotes the linked player
 * or reports the end to the PlaybackListener. The flags paused and nextReady and the value
 * pendingSeek are shared between these paths.
 */
package lorbelor.playmee.musicplayer.pro.playback;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.equalizer.EqualizerManager;

import java.io.File;

public class CompatAudioPlayer extends MediaPlayback implements MediaPlayer.OnErrorListener {

    private Context context;
    /**
     * nextMediaPlayer is the player handed to setNextMediaPlayer, so the platform starts it by
     * itself when mediaPlayer finishes.
     */
    private MediaPlayer mediaPlayer, nextMediaPlayer;
    private PlaybackListener listener;
    private MediaTrack currentSong, nextSong;
    private boolean initialized;
    private boolean paused = false;
    private boolean started;
    private boolean equalizerEnabled;
    /**
     * Set only by prepareNextSong; the completion listener uses it to choose between switching
     * players and reporting that playback is over.
     */
    private boolean nextReady;
    /**
     * Used only for logging; because it starts at 1, the first completion logs "Loop #2".
     */
    private int loopCount = 1;
    /**
     * Offset in milliseconds from setResumePosition, applied once by prepareSong and then cleared.
     */
    private int pendingSeek;

    private CompatAudioPlayer(Context context) {
        this.context = context;
        this.equalizerEnabled = false;
        this.initialized = true;
        this.started = false;
    }

    public static CompatAudioPlayer create(Context context) {
        return new CompatAudioPlayer(context);
    }

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

            // The equalizer is bound to the player that just finished, so it is dropped here and
            // reattached to the new player below if it is enabled.
            EqualizerManager.getInstance().release();
            PlayListManager playListManager = PlayListManager.getInstance(context);

            if (nextReady && nextMediaPlayer != null) {
                // The parameter shadows the field, so this releases the finished player; the field
                // is then pointed at the next player, which the platform has already started.
                mediaPlayer.release();

                Log.d("CompatAudioPlayer", "NextPlayer is ready");
                CompatAudioPlayer.this.mediaPlayer = nextMediaPlayer;

                // Under repeat ONE, currentSong and the playlist position stay unchanged; other
                // modes take over nextSong and advance the playlist silently below.
                if (playListManager.getRepeatMode() != PlayListManager.RepeatMode.ONE)
                    currentSong = nextSong;


                //notify that playback started
                if (listener != null)
                    listener.onPlaybackStarted(CompatAudioPlayer.this);

                if (equalizerEnabled)
                    EqualizerManager.getInstance().attachToPlayer(context, CompatAudioPlayer.this.mediaPlayer);

                //advance the playlist unless the current song repeats
                if (playListManager.getRepeatMode() != PlayListManager.RepeatMode.ONE)
                    PlayListManager.getInstance(context).moveToNextSilent();

                // Links the track after this one to the new current player, so the chain continues
                // past a single handoff.
                prepareNextSong();
            } else {
                if (nextMediaPlayer != null)
                    nextMediaPlayer.release();

                Log.d("CompatAudioPlayer", "There is no more song to play.");

                //notify from playback completion
                if (listener != null)
                    listener.onCompleted(CompatAudioPlayer.this);
            }

            //loop count
            Log.d("CompatAudioPlayer", String.format("Loop #%d", ++loopCount));
        }
    };

    private void prepareNextSong() {
        // A null result means the playlist has no further track.
        nextSong = PlayListManager.getInstance(context).getNextSong();
        if (nextSong != null) {
            Log.d("CompatAudioPlayer", "Next song is: " + nextSong.getTitle());

            Uri nextPath = Uri.fromFile(new File(nextSong.getPath()));
            // create returns a player that is already prepared, or null for an unreadable file; on
            // null, nothing is linked.
            nextMediaPlayer = MediaPlayer.create(context, nextPath);
            if (nextMediaPlayer != null)
                mediaPlayer.setNextMediaPlayer(nextMediaPlayer);

            // The completion listener is set in both branches, so the end of the current track is
            // always handled.
            mediaPlayer.setOnCompletionListener(completionListener);
            nextReady = true;
        } else {
            Log.d("CompatAudioPlayer", "No next song");
            mediaPlayer.setOnCompletionListener(completionListener);
            nextReady = false;
        }
    }

    @Override
    public void play() {
        // Starts nothing by itself: it only links the next track, so mediaPlayer must already
        // exist.
        prepareNextSong();
    }

    @Override
    public void playSong(MediaTrack mediaTrack) {
        currentSong = mediaTrack;
        Uri songUri = Uri.fromFile(new File(mediaTrack.getPath()));

        // Both old players are released before the new one is built, so a linked player from the
        // previous track cannot start afterwards.
        if (mediaPlayer != null)
            mediaPlayer.release();

        if (nextMediaPlayer != null)
            nextMediaPlayer.release();

        // create() has already prepared the player, so it is started here; a prepared listener set
        // afterwards is not called by every MediaPlayer. It returns null for a missing or
        // undecodable file, which is reported as an error.
        mediaPlayer = MediaPlayer.create(context, songUri);
        if (mediaPlayer == null) {
            if (listener != null)
                listener.onError(mediaTrack.getPath());
            return;
        }
        preparedListener.onPrepared(mediaPlayer);

        // Linking happens after start so the new player hands over to the next track when it ends.
        prepareNextSong();
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {

            // Start playback when media has buffered enough
            if (equalizerEnabled) {
                // Releasing first keeps an equalizer bound to an earlier player from staying
                // attached.
                EqualizerManager.getInstance().release();
                EqualizerManager.getInstance().attachToPlayer(context, mediaPlayer);
            }

            CompatAudioPlayer.this.mediaPlayer.start();

            //notify that playback started
            if (listener != null)
                listener.onPlaybackStarted(CompatAudioPlayer.this);
        }
    };

    @Override
    public void prepareSong(MediaTrack mediaTrack) {

        // Loads the track without starting it; it stays paused until resume() calls start().
        currentSong = mediaTrack;
        Uri songUri = Uri.fromFile(new File(mediaTrack.getPath()));

        if (mediaPlayer != null)
            mediaPlayer.release();

        if (nextMediaPlayer != null)
            nextMediaPlayer.release();

        mediaPlayer = MediaPlayer.create(context, songUri);
        if (mediaPlayer == null) {
            if (listener != null)
                listener.onError(mediaTrack.getPath());
            return;
        }
        // Invoked directly because create has already prepared the player.
        new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                paused = true;

                // Only a positive offset seeks. For example, setResumePosition(30000) followed by
                // prepareSong starts 30 s in, and the value is then reset so later tracks start at
                // 0.
                if (pendingSeek > 0) {
                    CompatAudioPlayer.this.mediaPlayer.seekTo(pendingSeek);
                    pendingSeek = 0;
                }

                if (listener != null)
                    listener.onPrepared(CompatAudioPlayer.this);
            }
        }.onPrepared(mediaPlayer);

        prepareNextSong();
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            paused = true;
            started = false;

            //notify from pause
            if (listener != null)
                listener.onPaused(this, mediaPlayer.getCurrentPosition());
        }
    }

    @Override
    public void setEqualizerEnabled(boolean enabled) {
        // Read only when a player is started or handed over, so it doesn't change the player that
        // is already running.
        equalizerEnabled = enabled;
    }

    @Override
    public void resume() {
        if (mediaPlayer != null) {
            paused = false;
            mediaPlayer.start();

            //notify that playback started
            if (listener != null)
                listener.onPlaybackStarted(CompatAudioPlayer.this);
        }
    }

    @Override
    public void seekTo(int position) {
        try {
            if (mediaPlayer != null) {
                // MediaPlayer throws IllegalStateException in invalid states; it is caught and
                // logged instead of being passed on.
                mediaPlayer.seekTo(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop(boolean handover) {
        try {
            if (mediaPlayer != null) {
                // reset() keeps the object but returns it to idle, so mediaPlayer stays non-null
                // until the next playSong or prepareSong releases it.
                mediaPlayer.reset();
                paused = false;

                if (nextMediaPlayer != null) {
                    nextMediaPlayer.release();
                    // Nulled so later calls don't release it a second time.
                    nextMediaPlayer = null;
                }

                if (listener != null)
                    listener.onStopped(this, 0, handover);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            // isPlaying can throw in an error or released state; that counts as not playing.
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public int getState() {
        // Checks in order: no player, playing, then the paused flag; any other case, and any
        // exception, yields 0.
        try {
            if (mediaPlayer == null)
                return 11;
            else if(mediaPlayer.isPlaying())
                return 9;
            else if(paused)
                return 10;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null)
            mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getBufferedPosition() {
        // A local file is readable to its end, so all of it counts as buffered.
        return mediaPlayer != null ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public MediaTrack getCurrentSong() {
        return currentSong;
    }

    @Override
    public void setCallback(PlaybackListener playbackListener) {
        listener = playbackListener;
    }

    @Override
    public int getCurrentPosition() {
        // Falls back to 0 when there is no player or the call throws.
        if (mediaPlayer != null)
            try{
                return mediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }

        return 0;
    }

    @Override
    public void setResumePosition(int position) {
        pendingSeek = position;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Releases the failing player; returning true marks the error as handled, so MediaPlayer
        // doesn't go on to call its completion listener.
        Log.e("CompatAudioPlayer ", "onError What: " + what + " Extra: " + extra);
        mediaPlayer.release();
        return true;
    }

}
