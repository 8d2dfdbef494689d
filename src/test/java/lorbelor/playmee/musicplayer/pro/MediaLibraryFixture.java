package lorbelor.playmee.musicplayer.pro;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lorbelor.playmee.musicplayer.pro.async.AlbumFetchTask;
import lorbelor.playmee.musicplayer.pro.classes.Album;

import mediastore.AudioScanner;
import mediastore.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Small generated MP3 files with known tags, indexed by the media library stand-in, and a wait for
 * the loaders' results posted to the main looper.
 */
public class MediaLibraryFixture {

    private final Context context;
    private final File root;

    /**
     * Registers the media provider and makes an empty music folder.
     */
    public MediaLibraryFixture(Context context) {
        this.context = context;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
        root = new File(context.getCacheDir(), "music");
        root.mkdirs();
    }

    public File getRoot() {
        return root;
    }

    /**
     * Writes path (relative to the music folder) as a mono 8 kbit/s MP3 of the given length, whose
     * ID3v2 tag holds the given title, artist, album and genre (null leaves a field out), and tells
     * the MediaPlayer shadow its length (it plays only the files it knows).
     */
    public File song(String path, int seconds, String title, String artist, String album, String genre)
            throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        File raw = new File(root, "raw.tmp");
        // MPEG-2 layer III frames at 8 kbit/s (24 kHz, mono), silent: a byte is a millisecond
        byte[] frame = new byte[48];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF3;
        frame[2] = (byte) 0x14;
        frame[3] = (byte) 0xC0;
        try (FileOutputStream out = new FileOutputStream(raw)) {
            for (int i = 0; i <= seconds * 1000 / 48; i++) {
                out.write(frame);
            }
        }
        Mp3File mp3 = new Mp3File(raw);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(title);
        tag.setArtist(artist);
        tag.setAlbum(album);
        if (genre != null) {
            tag.setGenreDescription(genre);
        }
        mp3.setId3v2Tag(tag);
        mp3.save(file.getAbsolutePath());
        raw.delete();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    public int index() {
        return new AudioScanner(context).scanFolder(root);
    }

    /**
     * Idles the main looper until the loader thread has posted a value into result.
     */
    public static <T> T await(AtomicReference<T> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    /** The album names AlbumFetchTask gives for songs of at least minDuration under the folders. */
    public static List<String> albumNames(Context context, int minDuration, List<String> folders) throws Exception {
        final AtomicReference<List<Album>> result = new AtomicReference<>();
        new AlbumFetchTask(context, minDuration).withSortOrder("album").withPathFilters(folders)
                .withListener(new AlbumFetchTask.AlbumListener() {
                    public void onAlbums(List<Album> albums) { result.set(albums); }
                    public void onAlbumsError(String message) { result.set(new ArrayList<Album>()); }
                }).start();
        List<String> names = new ArrayList<>();
        for (Album album : await(result)) {
            names.add(album.getName());
        }
        return names;
    }
}
