/*
 * Defines the control surface every player implements: loading a track (playSong starts it,
 * prepareSong only loads it), transport controls, int-coded state queries, and a PlaybackListener
 * through which events reach the owner. Positions and durations are ints; CastPlayback reports
 * them in milliseconds.
 */
package lorbelor.playmee.musicplayer.pro.playback;

import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;

public abstract  class MediaPlayback {


    public abstract void play();
    public abstract void setCallback(PlaybackListener callback);
    public abstract void setEqualizerEnabled(boolean enabled);
    public abstract void seekTo(int position);
    /**
     * Sets the offset that the next load starts from, without seeking current playback.
     */
    public abstract void setResumePosition(int position);
    public abstract void playSong(MediaTrack musicSong);
    public abstract void prepareSong(MediaTrack musicSong);
    public abstract void pause();
    public abstract void resume();
    public abstract void stop(boolean handover);
    public abstract boolean isPlaying();
    public abstract boolean isPaused();
    public abstract boolean isReady();
    public abstract int getState();
    public abstract void setVolume(float leftVolume, float rightVolume);
    public abstract int getDuration();
    public abstract int getBufferedPosition();
    public abstract int getCurrentPosition();
    public abstract MediaTrack getCurrentSong();



    /**
     * The players call these only when a listener is set. onStopped's handover is the flag given
     * to stop: true when the player is being replaced by another.
     */
    public interface PlaybackListener {
        void onCompleted(MediaPlayback mediaPlayback) ;
        void onError(String status);
        void onStopped(MediaPlayback mediaPlayback, int state, boolean handover);
        void onPrepared(MediaPlayback mediaPlayback);
        void onBuffering(MediaPlayback mediaPlayback);
        void onPaused(MediaPlayback mediaPlayback, int position) ;
        void  onPlaybackStarted(MediaPlayback mediaPlayback) ;
    }
}
