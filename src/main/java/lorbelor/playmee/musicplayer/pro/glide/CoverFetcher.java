/*
 * Glide data fetcher that yields the cover image for the audio file at CoverModel.path. It first
 * reads the embedded picture with MediaMetadataRetriever. If there is none, it opens the first
 * existing file named cover.jpg, album.jpg or folder.jpg in the same directory. A file stream
 * opened this way is kept so that cleanup can close it after Glide has read it.
 */
package lorbelor.playmee.musicplayer.pro.glide;

import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CoverFetcher implements DataFetcher<InputStream> {

    /**
     * Checked in this order, and the first file that exists wins.
     */
    private static final String[] COVER_NAMES = new String[]{"cover.jpg", "album.jpg", "folder.jpg"};

    private final CoverModel model;
    /**
     * Set only by the file fallback, so it stays null when embedded art is returned.
     */
    private FileInputStream stream;

    public CoverFetcher(CoverModel model) {
        this.model = model;
    }

    @Override
    public String getId() {
        // Glide uses this as the cache key, so the key is just the track path.
        return model.path;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An exception here propagates to Glide as a failed load, after the finally block
            // releases the retriever.
            retriever.setDataSource(model.path);
            byte[] byteArt = retriever.getEmbeddedPicture();
            if (byteArt != null) {
                return new ByteArrayInputStream(byteArt);
            } else {
                return openCoverFile(model.path);
            }
        } finally {
            retriever.release();
        }
    }

    // Falls back to a known cover image file next to the track
    private InputStream openCoverFile(String path) throws FileNotFoundException {
        // For /music/a/song.mp3 this tries /music/a/cover.jpg, then album.jpg, then folder.jpg,
        // and returns null if none exists.
        File parentDirectory = new File(path).getParentFile();
        File cover;
        for (String name : COVER_NAMES) {
            cover = new File(parentDirectory, name);
            if (cover.exists()) {
                stream = new FileInputStream(cover);
                return stream;
            }
        }
        return null;
    }

    @Override
    public void cleanup() {
        // Only the file stream is closed. The byte-array stream holds no resource.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    @Override
    public void cancel() {
    }
}
