/*
 * Keeps the app's single play queue: an ordered track list, the index of the current track, repeat
 * and shuffle state, and a binding to the audio playback service. Callers edit the queue (add,
 * remove, move, replace, shuffle) or step the index, and the move methods clamp it through
 * normalizeIndex before listeners hear onCurrentChanged or onPlaybackStopped. playerService is
 * filled in asynchronously by the service connection, so getPlayer returns null until
 * onServiceConnected has run. After a reorder, updateCurrentIndex asks that player which track is
 * playing and finds it again in the list. Most edits end by handing the list to LastPlayedSaver.
 */
package lorbelor.playmee.musicplayer.pro.playback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import lorbelor.playmee.musicplayer.pro.async.LastPlayedSaver;
import lorbelor.playmee.musicplayer.pro.classes.MediaCategory;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.service.AudioPlayerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayListManager {
    public static final String TAG = PlayListManager.class.getSimpleName();

    /**
     * Created by the first getInstance call; the Context passed to later calls is ignored.
     */
    private static PlayListManager instance = null;
    /**
     * Set as soon as bindService is requested with serviceConnection and cleared on unbind, so it
     * can be true before onServiceConnected has delivered playerService.
     */
    private boolean bound = false;
    private AudioPlayerService playerService;

    /**
     * Unshuffled order, null until the first shuffle; addSong, removeSong and playNext mirror
     * their edits into it only while shuffleMode is on.
     */
    private List<MediaTrack> originalList;
    private boolean shuffleMode;
    private MediaCategory playListSource;
    private RepeatMode repeatMode;
    private ArrayList<PlayListListener> listeners;
    private List<MediaTrack> playList;
    /**
     * -1 means no current track; the stepping methods keep it within playList through
     * normalizeIndex.
     */
    private int currentIndex;
    private LastPlayedSaver playListSaver;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "Audio service disconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only succeeds for the in-process AudioPlayerService binder.
            playerService = ((AudioPlayerService.ServiceBinder) service).getService();
        }
    };


    private PlayListManager(Context context) {
        playList = new ArrayList<>();
        playListSource = null;
        shuffleMode = false;
        repeatMode = RepeatMode.ALL;
        listeners = new ArrayList<>();
        // Starting at -1 makes getCurrentSong return null and notifyPlayChanged report playback
        // stopped.
        setCurrentIndex(-1);
        playListSaver = new LastPlayedSaver(context);
        Log.d(TAG, "PlayList Manager instance created");
    }

    public static PlayListManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayListManager(context);
        }
        return instance;
    }

    public void connectService(Context context) {
        // Starting the service before binding keeps it running after unbindService; the bound
        // check avoids a second binding of the same connection.
        context.startService(new Intent(context, AudioPlayerService.class));
        if (!bound) {
            bindToService(context, AudioPlayerService.class, serviceConnection);
        }
    }

    public void disconnectService(Context context) {
        unbindService(context);
    }

    public void addListener(PlayListListener listener) {
        listeners.add(listener);
    }

    public PlayListManager setCurrentIndex(int currentIndex) {

        synchronized (this) {
            this.currentIndex = currentIndex;
            Log.e(TAG, "setCurrent: Setting index " + this.currentIndex);
            return this;
        }
    }

    public void play() {
        if (getPlayer() != null) {
            Log.d(TAG, "there is something already playing...");
        } else {
            Log.d(TAG, "nothing is playing...");
        }
        // Nothing is started here; listeners get the current index with playing=true, or
        // onPlaybackStopped when the index is -1 or the list is empty.
        notifyPlayChanged(true);
    }

    /**
     * This swaps the two positions rather than moving one item. Both indices must be within the
     * list. When the current track is one of them, the current index follows it.
     */
    public void moveSong(int start, int end) {
        Collections.swap(playList, start, end);
        if (currentIndex == start) {
            currentIndex = end;
        } else if (currentIndex == end) {
            currentIndex = start;
        }
        playListSaver.save(playList);
    }

    /**
     * Tracks are matched by getTrackId. If the player has a current song that is not in the list,
     * currentIndex is left unchanged but true is still returned; false means no player, no current
     * song, or an exception.
     */
    public synchronized boolean updateCurrentIndex() {
        Log.d(TAG, "currentIndex before update: " + currentIndex);
        try {
            if (getPlayer() != null) {
                MediaTrack current = getPlayer().getCurrentSong();
                if (current != null) {
                    for (MediaTrack song : playList) {
                        if (song.getTrackId() == current.getTrackId()) {
                            currentIndex = playList.indexOf(song);
                            break;
                        }
                    }
                    Log.d(TAG, current.getTitle() + " is playing and it is on index: " + currentIndex);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public synchronized boolean updateAndNotify() {
        // Listeners hear onSongChanged only when the player reported a current song.
        if (updateCurrentIndex()) {
            for (PlayListListener listener : listeners) {
                listener.onSongChanged();
            }
            return true;
        }
        return false;
    }

    private void incrementIndex() {
        synchronized (this) {
            currentIndex++;
            Log.d(TAG, "setNext: Setting index " + currentIndex);
        }
    }

    /**
     * Under NONE a following index must exist: index 2 of three tracks gives 3 >= 3, so false.
     * Under ALL and ONE the test is currentIndex < size, so the last track still has a next one,
     * reached by wrapping in normalizeIndex.
     */
    public boolean hasNext() {
        if (repeatMode == RepeatMode.NONE) {
            return !(playList == null || currentIndex +1 >= playList.size());
        } else {
            return !(playList == null || currentIndex >= playList.size());
        }
    }

    public boolean hasPrevious() {
        if (repeatMode == RepeatMode.NONE) {
            // Under ALL and ONE any non-empty list has a previous track, even at index 0.
            return !(playList == null || playList.size() <= 0 || currentIndex -1 < 0);
        } else {
            return !(playList == null || playList.size() <= 0);
        }
    }

    private void decrementIndex() {
        synchronized (this) {
            currentIndex--;
            Log.d(TAG, "setPrevious: Setting index " + currentIndex);
        }
    }

    private void resetIndex() {
        synchronized (this) {
            // With a non-empty list, ALL and ONE restart at 0; NONE or an empty list gives -1,
            // which notifyPlayChanged treats as stopped.
            if (playList != null && playList.size() > 0 && repeatMode != RepeatMode.NONE) {
                currentIndex = 0;
            } else {
                currentIndex = -1;
            }
            Log.d(TAG, "resetIndex: Setting index " + currentIndex);
        }
    }

    private void resetIndexToFirst() {
        synchronized (this) {
            currentIndex = 0;
            Log.d(TAG, "setFirst: Setting index " + currentIndex);
        }
    }

    public boolean isShuffleMode() {
        return shuffleMode;
    }

    public boolean removeSong(int index) {
        // index must be within the list or get throws. The track is then removed by equality
        // rather than by position.
        MediaTrack song = playList.get(index);
        if (song != null) {
            playList.remove(song);
            if (shuffleMode) {
                originalList.remove(song);
            }
            // Removing a track before the current one shifts the current one down: removing index
            // 1 while at 3 leaves the same track at 2.
            if (index < currentIndex) {
                currentIndex--;
            }
            // If the removed track was playing, currentIndex now points at the track that followed
            // it (or past the end), so it is clamped and listeners are told to play it.
            MediaPlayback player = playerService.getPlayback();
            if (player != null && player.getCurrentSong() != null
                    && player.getCurrentSong().getTrackId() == song.getTrackId()) {
                normalizeIndex();
                notifyPlayChanged(true);
            }
            playListSaver.save(playList);
            return true;
        }
        return false;
    }


    public MediaTrack getCurrentSong() {
        // Returns null for -1 or any index beyond the list.
        return currentIndex >= 0 && currentIndex < playList.size() ? playList.get(currentIndex) : null;
    }

    public MediaTrack getNextSong() {

        Log.d("PlayListManager", "mCurrent " + currentIndex);

        Log.d("PlayListManager", "mRepeatMode " + repeatMode);

        // ONE repeats the current track; otherwise the following one. At the end, ALL wraps:
        // [A,B,C] at index 2 gives A under ALL and null under NONE. With index -1, ALL gives the
        // first track and NONE gives null.
        if (repeatMode == RepeatMode.ONE) {

            return currentIndex >= 0 && currentIndex < playList.size() ? playList.get(currentIndex) : null;

        } else {

            if (currentIndex >= 0 && currentIndex+1 < playList.size()) {
                return playList.get(currentIndex + 1);

            } else {
                if (repeatMode == RepeatMode.ALL && playList.size() > 0) {
                    return playList.get(0);
                }
            }
        }
        return null;
    }

    public List<MediaTrack> getPlayList() {
        return playList;
    }

    public synchronized boolean addSong(Context context, MediaTrack song, boolean andPlay) {
        boolean songWasAdded = false;
        // Duplicates are found by track id, so an existing track is not added again but can still
        // be played.
        int index = findIndex(song);

        if (index == -1) {
            playList.add(song);
            if (shuffleMode) {
                originalList.add(song);
            }
            // The new track is last, so this is normally size-1.
            index = playList.indexOf(song);
            songWasAdded = true;
        }

        if (andPlay) {
            // When the track is already current, the service receives a PLAY action instead of a
            // listener notification.
            if (index != currentIndex) {
                Log.d(TAG, "some other song is playing, setting up this to play now");
                setCurrentIndex(index);
                play();
            } else {
                Log.d(TAG, "Same song is playing already");
                context.startService(new Intent(context, AudioPlayerService.class)
                        .setAction("lorbelor.playmee.musicplayer.PLAY"));
            }
        }
        playListSaver.save(playList);
        // onSongAdded fires only for a track that was actually new.
        if (songWasAdded) {
            for (PlayListListener listener : listeners) {
                listener.onSongAdded();
            }
        }
        return songWasAdded;
    }

    /**
     * An existing track is swapped into the slot after the current one. For example, [A,B,C,D] at
     * index 0 with D becomes [A,D,C,B]; when the current one is last, the track is moved to the
     * end instead. A new track is inserted at currentIndex+1 (while shuffled, also after the
     * current one in the unshuffled order). Either way the current track stays current and the
     * given one comes next.
     */
    public synchronized void playNext(MediaTrack song) {
        int index = findIndex(song);
        if (index != -1) {
            if (currentIndex + 1 < playList.size()) {
                Collections.swap(playList, index, currentIndex + 1);
            } else {
                playList.add(playList.remove(index));
            }
            // Moving a track can shift the current one (removing an earlier index and appending
            // moves it down by one), so the playing track is looked up again before onSongChanged.
            updateCurrentIndex();
            for (PlayListListener listener : listeners) {
                listener.onSongChanged();
            }
        } else {
            // With currentIndex -1 the track is inserted at the front.
            playList.add(currentIndex + 1, song);
            if (shuffleMode) {
                // With no current track indexOf returns -1, so the track goes to the front of the
                // unshuffled order.
                originalList.add(originalList.indexOf(getCurrentSong()) + 1, song);
            }
            for (PlayListListener listener : listeners) {
                listener.onSongAdded();
            }
        }
        playListSaver.save(playList);
    }

    /**
     * Returns the position of the first track with the same id, or -1.
     */
    private int findIndex(MediaTrack song) {
        for (MediaTrack s : playList) {
            if (s.getTrackId() == song.getTrackId()) {
                return playList.indexOf(s);
            }
        }
        return -1;
    }


    public void moveToNext() {
        Log.d("PlayListManager", " moveToNext ");
            // Stepping past the end wraps to 0 under ALL; under ONE resetIndex also gives 0, and
            // under NONE it gives -1. Example under NONE, three tracks at index 2: 3, then -1,
            // then onPlaybackStopped.
            incrementIndex();
            normalizeIndex();
            notifyPlayChanged(true);
    }

    public void moveToNextSilent() {
        Log.d("PlayListManager", " moveToNextSilent ");
            // The same stepping as moveToNext, without telling listeners.
            incrementIndex();
            normalizeIndex();
    }

    public void moveToPrevious() {
            // From index 0 this goes to -1, which normalizeIndex turns into 0 under ALL and ONE
            // rather than wrapping to the last track, and into -1 (stopped) under NONE.
            decrementIndex();
            normalizeIndex();
            notifyPlayChanged(true);
    }

    public void restartCurrentSong() {
            notifyPlayChanged(true);
    }

    private void normalizeIndex() {
        // Only out-of-range values change; a valid index is left alone. An empty list always ends
        // at -1.
        if (playList.size() > 0) {
            if (currentIndex >= playList.size()) {
                if (repeatMode == RepeatMode.ALL) {
                    resetIndexToFirst();
                } else {
                    resetIndex();
                }
            } else if (currentIndex < 0) {
                resetIndex();
            }
        } else {
            resetIndex();
        }
    }

    /**
     * Snapshots the unshuffled order for unshuffle(). Does nothing if already shuffled or empty.
     * The playing track's new position is then looked up again and listeners re-chain the next one.
     */
    public boolean shuffle() {
        if (!shuffleMode && playList != null && playList.size() > 0) {
            if (originalList == null) {
                originalList = new ArrayList<>();
            }
            originalList.clear();
            originalList.addAll(playList);
            // The snapshot is taken before shuffling so unshuffle can restore the previous order.
            Collections.shuffle(playList);
            updateAndNotify();
            shuffleMode = true;
            playListSaver.save(playList);
            Log.d(TAG, "shuffle mode is on.");
        } else {
            return false;
        }
        return true;
    }

    public boolean unshuffle() {
        if (shuffleMode && playList != null && playList.size() > 0) {
            // Restores the snapshot, including tracks mirrored into it while shuffled; the playing
            // track is then found again by id.
            playList.clear();
            if (originalList != null && originalList.size() > 0) {
                playList.addAll(originalList);
            }
            updateAndNotify();
            shuffleMode = false;
            playListSaver.save(playList);
            Log.d(TAG, "shuffle mode is off.");
            return true;
        }
        return false;
    }


    public int getCurrentIndex() {
        return currentIndex;
    }

    public MediaPlayback getPlayer() {
        return playerService != null ? playerService.getPlayback() : null;
    }

    public void unbindService(Context context) {
        if (bound) {
            unbindConnection(context, serviceConnection);
        }
    }

    public MediaCategory getPlayListSource() {
        return playListSource;
    }

    public PlayListManager replacePlayList(List<MediaTrack> songs, MediaCategory source) {
        // Shuffle mode is dropped without restoring originalList. currentIndex is not touched, so
        // getCurrentSong returns null while it lies beyond the new list.
        if (shuffleMode) {
            shuffleMode = false;
        }
        playList.clear();
        playList.addAll(songs);
        playListSource = source;
        playListSaver.save(playList);
        return this;
    }

    public void playFirst() {
        if (playList.size() > 0) {
            setCurrentIndex(0);
            play();
        }
    }

    private void notifyPlayChanged(boolean isPlaying) {
        // Every caller in this class passes isPlaying as true.
        if (currentIndex == -1 || playList.size() == 0) {
            for(PlayListListener listener: listeners) {
                listener.onPlaybackStopped();
            }
        } else {
            for (PlayListListener listener : listeners) {
                listener.onCurrentChanged(currentIndex, isPlaying);
            }
        }
    }

    private void notifyUnbound() {
        if (listeners != null) {
            for (PlayListListener listener : listeners) {
                listener.onPlayerUnbound();
            }
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        // Listeners are notified only when the mode actually changes.
        if (repeatMode != this.repeatMode) {
            this.repeatMode = repeatMode;
            for (PlayListListener listener : listeners) {
                listener.onRepeatModeChanged(this.repeatMode);
            }
        }
    }

    public void togglePause() {
        // Needs both a binding request and a delivered service.
        if (bound && playerService != null) {
            playerService.togglePlayback();
        }
    }

    private void bindToService(Context context, Class<?> serviceClass, ServiceConnection serviceConnection) {
        context.bindService(new Intent(context, serviceClass), serviceConnection,
                Context.BIND_AUTO_CREATE);
        // Only this manager's own connection sets bound.
        if (serviceConnection == this.serviceConnection) {
            bound = true;
        }
        Log.d(TAG, "Bound to: " + serviceClass.getSimpleName());
    }

    private void unbindConnection(Context context, ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
        // Clearing bound first means notifyUnbound fires once per binding, even if unbindService
        // is called again.
        if (serviceConnection == this.serviceConnection && bound) {
            bound = false;
            notifyUnbound();
            Log.d(TAG, "Unbound from: " + "Audio Service");
        }
    }

    public enum RepeatMode {
        ALL,
        ONE,
        NONE
    }

    /**
     * Package-private, so only classes in the playback package can register.
     */
    interface PlayListListener {
        void onCurrentChanged(int index, boolean playing);
        void onRepeatModeChanged(RepeatMode repeatMode);
        void onPlaybackStopped();
        void onPlayerUnbound();
        void onSongAdded();
        void onSongChanged();
    }
}
