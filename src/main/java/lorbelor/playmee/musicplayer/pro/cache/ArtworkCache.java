package lorbelor.playmee.musicplayer.pro.cache;

import android.content.Context;

import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.storage.Endpoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide lookup of the artwork stored for a track, told to listeners when it changes.
 * Getters return the path of the stored file, or null when none is stored.
 */
public class ArtworkCache {

    private static ArtworkCache instance;
    private final Context context;
    private final List<ArtworkListener> listeners = new ArrayList<>();

    private ArtworkCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ArtworkCache getInstance(Context context) {
        if (instance == null) {
            instance = new ArtworkCache(context);
        }
        return instance;
    }

    public void addListener(ArtworkListener listener) {
        listeners.add(listener);
    }

    public String getAlbumArt(Context context, MediaTrack track) {
        File file = new ArtworkFile(context).fileFor(track.getEncodedAlbumArtist());
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    public String getArtworkForBackground(Context context, MediaTrack track) {
        return getAlbumArt(context, track);
    }

    public interface ArtworkListener {
        default void onArtistArtworkLoaded(Endpoint endpoint) {
        }

        default void onArtistArtworkFailed(Endpoint endpoint) {
        }

        default void onArtworkFound(String artworkPath) {
        }
    }
}
