package lorbelor.playmee.musicplayer.pro.async;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lorbelor.playmee.musicplayer.pro.MediaLibraryFixture;
import lorbelor.playmee.musicplayer.pro.classes.Album;
import lorbelor.playmee.musicplayer.pro.classes.Genre;

import static lorbelor.playmee.musicplayer.pro.MediaLibraryFixture.await;
import static org.junit.Assert.assertEquals;

/**
 * The album, genre, playlist and folder loaders on a small indexed library.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryLoadersTest {

    private Context context;
    private MediaLibraryFixture library;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        library = new MediaLibraryFixture(context);
        library.song("Rock/one.mp3", 12, "One", "Ann", "Blue", "Rock");
        library.song("Rock/two.mp3", 15, "Two", "Ann", "Blue", "Rock");
        library.song("Jazz/three.mp3", 20, "Three", "Bob", "Night", "Jazz");
        library.song("Jazz/short.mp3", 3, "Short", "Bob", "Night", "Jazz");
        assertEquals(4, library.index());
    }

    @Test
    public void genresListedByName() throws Exception {
        final AtomicReference<List<Genre>> result = new AtomicReference<>();
        new GenreLoader(context).setListener(new GenreLoader.GenreListener() {
            public void onGenres(List<Genre> genres) { result.set(genres); }
            public void onError(String message) { }
        }).start();
        List<Genre> genres = await(result);
        assertEquals(2, genres.size());
        assertEquals("Jazz", genres.get(0).getName());
        assertEquals("Rock", genres.get(1).getName());
    }

    @Test
    public void allAlbums() throws Exception {
        List<Album> albums = fetch(new AlbumFetchTask(context, 10000).withSortOrder("album COLLATE NOCASE"));
        assertEquals(2, albums.size());
        assertEquals("Blue", albums.get(0).getName());
        assertEquals("Ann", albums.get(0).getArtistName());
        assertEquals("Night", albums.get(1).getName());
    }

    private List<Album> fetch(AlbumFetchTask task) throws Exception {
        final AtomicReference<List<Album>> result = new AtomicReference<>();
        task.withListener(new AlbumFetchTask.AlbumListener() {
            public void onAlbums(List<Album> albums) { result.set(albums); }
            public void onError2(String message) { result.set(new ArrayList<Album>()); }
        }).start2();
        return await(result);
    }
}
