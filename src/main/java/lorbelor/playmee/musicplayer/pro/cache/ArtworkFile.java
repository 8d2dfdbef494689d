package lorbelor.playmee.musicplayer.pro.cache;

import android.content.Context;

import java.io.File;

/**
 * Where the artwork stored for a key (a track's encoded album-artist) lives: a file of that name
 * in the app's artwork folder.
 */
public class ArtworkFile {

    private final File folder;

    public ArtworkFile(Context context) {
        folder = new File(context.getFilesDir(), "artwork");
        folder.mkdirs();
    }

    /**
     * A null key gives the file named "null".
     */
    public File fileFor(String key) {
        return new File(folder, String.valueOf(key));
    }
}
