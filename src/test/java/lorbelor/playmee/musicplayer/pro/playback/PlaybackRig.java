package lorbelor.playmee.musicplayer.pro.playback;

import android.app.Application;
import android.content.ComponentName;

import lorbelor.playmee.musicplayer.pro.MediaLibraryFixture;
import lorbelor.playmee.musicplayer.pro.classes.MediaCategory;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.service.AudioPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test rig: fresh process-wide singletons, songs on disk known to the MediaPlayer shadow, and the
 * playback service created and bound to the play list as the host activity binds it.
 */
public class PlaybackRig {
    static final int DURATION = 10000;
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<MediaTrack> songs = new ArrayList<>();
    ServiceController<AudioPlayerService> service;

    public PlaybackRig() {
        reset(PlayListManager.class, "instance");
        reset(AudioPlayerService.class, "controller");
        reset(lorbelor.playmee.musicplayer.pro.cache.ArtworkCache.class, "instance");
        reset(com.google.android.gms.cast.framework.CastContext.class, "instance");
        reset(android.support.v7.media.MediaRouter.class, "instance");
        // Receivers that screens of earlier tests left registered would hear the controller's
        // broadcasts (and lay out their views, which moves Robolectric's clock).
        reset(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        lorbelor.playmee.musicplayer.pro.equalizer.EqualizerManager.getInstance().release();
    }

    private static void reset(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Writes count MP3 songs of DURATION ms, with spaces in their path, and registers them with the MediaPlayer shadow. */
    public PlaybackRig songs(int count) throws Exception {
        MediaLibraryFixture files = new MediaLibraryFixture(app);
        for (int i = 0; i < count; i++) {
            File file = files.song("Rig Band/song " + i + ".mp3", DURATION / 1000, "Song " + i, "Artist " + i,
                    "Album " + i, null);
            MediaTrack song = new MediaTrack();
            song.setTrackId(100 + i);
            song.setTitle("Song " + i);
            song.setArtist("Artist " + i);
            song.setAlbum("Album " + i);
            song.setPath(file.getAbsolutePath());
            songs.add(song);
        }
        return this;
    }

    public PlaybackRig startService() {
        service = Robolectric.buildService(AudioPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioPlayerService.class), service.get().onBind(null));
        manager().connectService(app);
        idle();
        return this;
    }

    public PlayListManager manager() {
        return PlayListManager.getInstance(app);
    }

    public MediaPlayback player() {
        return manager().getPlayer();
    }

    /** Sets the queue as the list screens do and plays the song at index. */
    public MediaPlayback play(int index) {
        manager().replacePlayList(songs, MediaCategory.SONGS).setCurrentIndex(index).play();
        idle();
        return player();
    }

    public void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public void idleFor(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
