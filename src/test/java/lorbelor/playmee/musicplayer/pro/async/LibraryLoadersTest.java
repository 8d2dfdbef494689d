/*
 * Runs the album, artist, genre and playlist loaders against a small indexed media library and
 * checks the lists they hand to their listeners. The checks cover sort orders from AppPrefs, the
 * duration and folder filters, genre and artist restrictions, merging of same-named albums, and
 * the order of built-in and stored playlists. Every loader reports through a listener, so the
 * helpers at the end catch the list in an AtomicReference and read it back with the fixture's
 * await. setUp rebuilds the same four-song library before each test, and tests that need more
 * songs add them and index again.
 */
package lorbelor.playmee.musicplayer.pro.async;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lorbelor.playmee.musicplayer.pro.MediaLibraryFixture;
import lorbelor.playmee.musicplayer.pro.classes.Album;
import lorbelor.playmee.musicplayer.pro.classes.Artist;
import lorbelor.playmee.musicplayer.pro.classes.Genre;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import static lorbelor.playmee.musicplayer.pro.MediaLibraryFixture.await;
import static org.junit.Assert.assertEquals;

/**
 * The album, artist, genre and playlist loaders on a small indexed library.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryLoadersTest {

    private Context context;
    private MediaLibraryFixture library;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        library = new MediaLibraryFixture(context);
        // Four songs. Blue holds Ann's 12- and 15-second Rock songs, and Night holds Bob's
        // 20-second and Cy's 3-second Jazz songs. Cy's song is the one the duration limits drop.
        library.song("Rock/one.mp3", 12, "One", "Ann", "Blue", "Rock");
        library.song("Rock/two.mp3", 15, "Two", "Ann", "Blue", "Rock");
        library.song("Jazz/three.mp3", 20, "Three", "Bob", "Night", "Jazz");
        library.song("Jazz/short.mp3", 3, "Short", "Cy", "Night", "Jazz");
        // index() returns how many songs it indexed, so any count other than 4 fails the test
        // before it starts.
        assertEquals(4, library.index());
    }

    @Test
    public void genresListedByName() throws Exception {
        // Jazz comes before Rock because genres come back sorted by name.
        assertEquals(Arrays.asList("Jazz", "Rock"), genreNames(loadGenres()));
    }

    @Test
    public void albumsInTheAlbumsSortOrder() throws Exception {
        // DESC reverses the album order, so Night comes before Blue.
        AppPrefs.setAlbumsSortOrder(context, "DESC");
        List<Album> albums = fetch(new AlbumFetchTask(context, AppPrefs.getDurationFilter(context))
                .withSortOrder(AppPrefs.getAlbumsSortQuery(context)));
        assertEquals(Arrays.asList("Night", "Blue"), albumNames(albums));
        // Blue, now second, reports Ann as its artist.
        assertEquals("Ann", albums.get(1).getArtistName());
    }

    /**
     * "Ignore The" as the sort dialog saves it for the albums screen.
     */
    @Test
    public void albumsSortedIgnoringTheLeadingThe() throws Exception {
        library.song("Pop/cat.mp3", 12, "Cat", "Dee", "The Cat", "Pop");
        library.index();
        // Joined around the sort column, the two fragments read REPLACE ('<BEGIN>' || column,
        // '<BEGIN>The ', '<BEGIN>'). The marker pins the match to the start of the name, so 'The
        // Cat' sorts as Cat, between Blue and Night, while a 'The' later in a name stays.
        AppPrefs.setAlbumsFirstIgnoreCase(context, ", '<BEGIN>The ', '<BEGIN>')");
        AppPrefs.setAlbumsSecondIgnoreCase(context, "REPLACE ('<BEGIN>' || ");
        // 10000 is passed straight in as the duration limit. Every album here has a song of 12
        // seconds or more, so none drops out.
        List<Album> albums = fetch(new AlbumFetchTask(context, 10000)
                .withSortOrder(AppPrefs.getAlbumsSortQuery(context)));
        assertEquals(Arrays.asList("Blue", "The Cat", "Night"), albumNames(albums));
    }

    @Test
    public void sameNamedAlbumsMergedKeepingTheOneWithMoreSongs() throws Exception {
        // Hits gets two songs by Dee and one by Eve, so the merge has to pick Dee's group.
        library.song("Pop/hit1.mp3", 12, "Hit 1", "Dee", "Hits", "Pop");
        library.song("Pop/hit2.mp3", 12, "Hit 2", "Dee", "Hits", "Pop");
        library.song("Soul/hit3.mp3", 12, "Hit 3", "Eve", "Hits", "Soul");
        library.index();
        List<Album> albums = fetch(new AlbumFetchTask(context, 10000).withSortOrder("album"));
        // Only one Hits remains, and it carries the artist of the larger group.
        assertEquals(Arrays.asList("Blue", "Hits", "Night"), albumNames(albums));
        assertEquals("Dee", albums.get(1).getArtistName());
    }

    @Test
    public void folderFilterKeepsAlbumsWithLongEnoughSongsInTheChosenFolders() throws Exception {
        // Jingle lasts 2 seconds, so the Pop folder holds no song that passes the limit.
        library.song("Pop/jingle.mp3", 2, "Jingle", "Dee", "Ads", "Pop");
        library.index();
        List<Album> albums = fetch(new AlbumFetchTask(context, 10000).withSortOrder("album")
                .withPathFilters(Arrays.asList("/Jazz/", "/Pop/")));
        // Night stays through Three, its 20-second song. Ads has only the too-short Jingle, and
        // Blue lives in Rock, which is not chosen.
        assertEquals(Arrays.asList("Night"), albumNames(albums));
    }

    @Test
    public void aGenresAlbums() throws Exception {
        // Genres come sorted by name, so index 0 is Jazz.
        Genre jazz = loadGenres().get(0);
        assertEquals(Arrays.asList("Night"), albumNames(fetch(new AlbumFetchTask(context, 10000)
                .withGenreId(jazz.getId()))));
    }

    @Test
    public void severalGenresAlbums() throws Exception {
        // Night before Blue is not name order. It matches the genre list, Jazz then Rock.
        assertEquals(Arrays.asList("Night", "Blue"), albumNames(fetch(new AlbumFetchTask(context, 10000)
                .withGenres(loadGenres()))));
    }

    @Test
    public void anArtistsAlbumsFollowTheAllSongsEntry() throws Exception {
        // A second album for Bob, so his list has two real albums after the extra entry.
        library.song("Jazz/four.mp3", 30, "Four", "Bob", "Dawn", "Jazz");
        library.index();
        // Artists come back as Ann, Bob, Cy, so index 1 is Bob.
        Artist bob = loadArtists(new ArtistLoader(context)).get(1);
        List<Album> albums = fetch(new AlbumFetchTask(context, 10000).withArtistId(bob.getArtistId()));
        // An All Songs entry leads, followed by Bob's albums by name.
        assertEquals(Arrays.asList("All Songs", "Dawn", "Night"), albumNames(albums));
        // The All Songs entry carries the artist's getId, although the task was given getArtistId.
        assertEquals(bob.getId(), albums.get(0).getArtistId());
    }

    @Test
    public void artistsInTheArtistsSortOrder() throws Exception {
        AppPrefs.setArtistsSortOrder(context, "DESC");
        List<Artist> artists = loadArtists(new ArtistLoader(context)
                .setSortOrder(AppPrefs.getArtistsSortQuery(context)));
        // Cy is listed here even though his only song lasts 3 seconds, while the folder filter
        // below leaves him out.
        assertEquals(Arrays.asList("Cy", "Bob", "Ann"), artistNames(artists));
    }

    /**
     * The duration filter holds for every chosen folder, not only the first.
     */
    @Test
    public void folderFilterKeepsArtistsWithLongEnoughSongsInTheChosenFolders() throws Exception {
        List<Artist> artists = loadArtists(new ArtistLoader(context).setSortOrder("artist")
                .setPaths(Arrays.asList("/Rock/", "/Jazz/")));
        // Cy drops out because his only song, although in the chosen Jazz folder, lasts 3 seconds.
        assertEquals(Arrays.asList("Ann", "Bob"), artistNames(artists));
    }

    /**
     * Folders that hold no song give empty lists, not an error or the old list.
     */
    @Test
    public void folderFilterMatchingNoSongGivesEmptyLists() throws Exception {
        List<String> none = Arrays.asList("/Classical/");
        assertEquals(0, loadArtists(new ArtistLoader(context).setPaths(none)).size());
        assertEquals(0, fetch(new AlbumFetchTask(context, 10000).withPathFilters(none)).size());
    }

    @Test
    public void builtInPlaylistsInFixedOrderThenStoredOnesNewestFirst() throws Exception {
        for (String name : new String[]{"Old", "New"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, name);
            // DATE_MODIFIED 200 against 100 makes New the newer of the two stored playlists.
            values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, name.equals("Old") ? 100 : 200);
            context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        }
        final AtomicReference<List<Playlist>> result = new AtomicReference<>();
        // Every built-in entry is switched on, so all six come ahead of the stored playlists.
        new PlaylistLoader(context).setIncludeCreateNew(true).setIncludePlayNext(true)
                .setIncludePlayQueue(true).setIncludeLastPlayed(true).setIncludeRecentlyPlayed(true)
                .setIncludeRecentlyAdded(true).setListener(new PlaylistLoader.PlaylistListener() {
                    public void onPlaylists(List<Playlist> playlists) { result.set(playlists); }
                    public void onError(String message) { }
                }).start();
        List<String> names = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        for (Playlist p : await(result)) {
            names.add(p.getPlaylistName());
            types.add(p.getType());
        }
        assertEquals(Arrays.asList("Recently Added", "Recently Played", "Last Played", "Play Queue",
                "Play Next", "Create New", "New", "Old"), names);
        // Type codes pair with the names: 1 Recently Added, 2 Recently Played, 5 Last Played, 4
        // Play Queue, 7 Play Next, 6 Create New, and 3 for each stored playlist.
        assertEquals(Arrays.asList(1, 2, 5, 4, 7, 6, 3, 3), types);
    }

    /**
     * Starts a GenreLoader and returns its list. The final AtomicReference carries the list out of
     * the anonymous listener, and onError stores nothing.
     */
    private List<Genre> loadGenres() throws Exception {
        final AtomicReference<List<Genre>> result = new AtomicReference<>();
        new GenreLoader(context).setListener(new GenreLoader.GenreListener() {
            public void onGenres(List<Genre> genres) { result.set(genres); }
            public void onError(String message) { }
        }).start();
        return await(result);
    }

    /**
     * The same pattern for artists. onArtist, the single-artist callback, is ignored.
     */
    private List<Artist> loadArtists(ArtistLoader loader) throws Exception {
        final AtomicReference<List<Artist>> result = new AtomicReference<>();
        loader.setListener(new ArtistLoader.ArtistListener() {
            public void onArtists(List<Artist> artists) { result.set(artists); }
            public void onArtist(Artist artist) { }
            public void onError(String message) { }
        }).start();
        return await(result);
    }

    /**
     * The same pattern for an AlbumFetchTask the caller has already configured. The listener is
     * attached here, last, just before start.
     */
    private List<Album> fetch(AlbumFetchTask task) throws Exception {
        final AtomicReference<List<Album>> result = new AtomicReference<>();
        task.withListener(new AlbumFetchTask.AlbumListener() {
            public void onAlbums(List<Album> albums) { result.set(albums); }
            public void onAlbumsError(String message) { }
        }).start();
        return await(result);
    }

    /**
     * Collects names in list order, so the assertions check order as well as content.
     */
    private static List<String> albumNames(List<Album> albums) {
        List<String> names = new ArrayList<>();
        for (Album a : albums) {
            names.add(a.getName());
        }
        return names;
    }

    private static List<String> artistNames(List<Artist> artists) {
        List<String> names = new ArrayList<>();
        for (Artist a : artists) {
            names.add(a.getName());
        }
        return names;
    }

    private static List<String> genreNames(List<Genre> genres) {
        List<String> names = new ArrayList<>();
        for (Genre g : genres) {
            names.add(g.getName());
        }
        return names;
    }
}
