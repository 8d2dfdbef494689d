/*
 * Runs SongLoader for each kind of list the screens ask for: all songs, a folder selection, stored
 * and built-in playlists, an album, an artist's All Songs entry and a genre's albums. It also
 * checks MediaListUtils' genre lookup, cursor closing, and the folder tree FolderLoader builds
 * from a song list. Most loads report through one shared listener that writes the tracks into
 * result, and await reads them back. result is therefore cleared before any load where an earlier
 * list could still be held. setUp indexes five songs; the 3-second one is left out wherever a
 * duration limit applies.
 */
package lorbelor.playmee.musicplayer.pro.async;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import lorbelor.playmee.musicplayer.pro.MediaLibraryFixture;
import lorbelor.playmee.musicplayer.pro.classes.Album;
import lorbelor.playmee.musicplayer.pro.classes.Artist;
import lorbelor.playmee.musicplayer.pro.classes.Genre;
import lorbelor.playmee.musicplayer.pro.classes.LibraryNode;
import lorbelor.playmee.musicplayer.pro.classes.MediaCategory;
import lorbelor.playmee.musicplayer.pro.classes.MediaListUtils;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.storage.ListPreferences;

import mediastore.MediaStoreProvider;

import static lorbelor.playmee.musicplayer.pro.MediaLibraryFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The song lists SongLoader gives the screens, and the folder tree FolderLoader builds from them.
 */
@RunWith(RobolectricTestRunner.class)
public class SongLoaderTest {

    private Context context;
    private MediaLibraryFixture library;
    /**
     * Holds the last track list any callback delivered. allSongs clears it before and after its
     * own load.
     */
    private final AtomicReference<List<MediaTrack>> result = new AtomicReference<>();
    /**
     * Filled only by onAlbumSongsLoaded, the callback that also names the album.
     */
    private final AtomicReference<Album> loadedAlbum = new AtomicReference<>();

    /**
     * All three success callbacks store their tracks in result, so a test reads the same field
     * whichever callback the load uses. onError stores nothing.
     */
    private final SongLoader.SongLoadListener listener = new SongLoader.SongLoadListener() {
        public void onSongsLoaded(List<MediaTrack> tracks, long totalDuration) {
            result.set(tracks);
        }

        public void onAlbumSongsLoaded(Album album, List<MediaTrack> tracks, long totalDuration) {
            loadedAlbum.set(album);
            result.set(tracks);
        }

        public void onAlbumsSongsLoaded(List<Album> albums, List<MediaTrack> tracks, long totalDuration) {
            result.set(tracks);
        }

        public void onError(String message) {
        }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        library = new MediaLibraryFixture(context);
        // Songs of 12, 15, 20, 3 and 11 seconds. The set modification times order three of them
        // for Recently Added, while Short and Top keep the time their files were written.
        library.song("Rock/one.mp3", 12, "The One", "Ann", "Blue", "Rock").setLastModified(3000000);
        library.song("Rock/two.mp3", 15, "Two", "Ann", "Blue", "Rock").setLastModified(1000000);
        library.song("Jazz/three.mp3", 20, "Three", "Bob", "Night", "Jazz").setLastModified(2000000);
        library.song("Jazz/short.mp3", 3, "Short", "Bob", "Night", "Jazz");
        // Top has no genre, which aTracksGenreName relies on.
        library.song("Pop/top.mp3", 11, "Top", "Cy", "Pop", null);
        library.index();
    }

    @Test
    public void allSongsLongEnoughInTheSongSortOrder() throws Exception {
        List<MediaTrack> songs = allSongs();
        // Title order, with Short (3 seconds) left out by the default duration filter.
        assertEquals(Arrays.asList("The One", "Three", "Top", "Two"), titles(songs));
        assertEquals("Ann", songs.get(0).getArtist());
        assertEquals("Blue", songs.get(0).getAlbum());
        // The index key is the duration as mm:ss, so 12 seconds gives 00:12.
        assertEquals("00:12", songs.get(0).getIndexKey());
        // "ignore The" as the sort dialog saves it for the songs screen
        AppPrefs.setSongFirstIgnoreCase(context, ", '<BEGIN>The ', '<BEGIN>')");
        // With the two fragments, 'The One' sorts as 'One', so in DESC it comes last.
        AppPrefs.setSongSecondIgnoreCase(context, "REPLACE ('<BEGIN>' || ");
        AppPrefs.setSongSortOrder(context, "DESC");
        assertEquals(Arrays.asList("Two", "Top", "Three", "The One"), titles(allSongs()));
    }

    /**
     * The genre the tag editor shows for a track; a track without one reads "unknown".
     */
    @Test
    public void aTracksGenreName() throws Exception {
        List<MediaTrack> songs = allSongs();
        // songs.get(2) is Top, the song with no genre.
        assertEquals("Rock", MediaListUtils.getGenreName(context, songs.get(0)));
        assertEquals("unknown", MediaListUtils.getGenreName(context, songs.get(2)));
        // the store's answer without rows is closed too
        final List<String> closed = new ArrayList<>();
        // Removing the media provider sends queries to the shadow resolver's preset cursor, an
        // empty one that records its close.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        shadowOf(context.getContentResolver()).setCursor(new BaseCursor() {
            public boolean moveToFirst() { return false; }
            public void close() { closed.add("closed"); }
        });
        assertEquals("unknown", MediaListUtils.getGenreName(context, songs.get(2)));
        // Exactly one close, so the empty answer is closed once.
        assertEquals(Arrays.asList("closed"), closed);
    }

    /**
     * The duration filter holds for every chosen folder, not only the first.
     */
    @Test
    public void folderFilterKeepsLongEnoughSongsInTheChosenFolders() throws Exception {
        // Rock and Jazz are chosen. Short, in Jazz, is dropped by the duration filter, and Top, in
        // Pop, by the folder choice.
        new SongLoader(context).setSelection("duration>=" + AppPrefs.getDurationFilter(context))
                .setKeywords(Arrays.asList("/Rock/", "/Jazz/")).setSortOrder("title")
                .setListener(listener).start();
        assertEquals(Arrays.asList("The One", "Three", "Two"), titles(await(result)));
    }

    /**
     * Songs come in play order and carry their own track ids, not the playlist member row ids.
     */
    @Test
    public void aStoredPlaylistsSongs() throws Exception {
        List<MediaTrack> songs = allSongs();
        // Party is created first, so Mix's member rows are not the first ones in the table.
        createPlaylist("Party", songs.get(3), songs.get(1), songs.get(0));
        createPlaylist("Mix", songs.get(2), songs.get(0), songs.get(3));
        // setPlaylist starts the load itself. No start() follows, and await depends on the
        // listener being called.
        new SongLoader(context).setListener(listener).setSelection("duration>=10000")
                .setPlaylist(storedPlaylist("Mix"));
        List<MediaTrack> mix = await(result);
        // Play order 1, 2, 3, as createPlaylist wrote it: Top, The One, Two.
        assertEquals(Arrays.asList("Top", "The One", "Two"), titles(mix));
        assertEquals(songs.get(2).getTrackId(), mix.get(0).getTrackId());
        assertEquals(songs.get(0).getTrackId(), mix.get(1).getTrackId());
    }

    @Test
    public void playingAPlaylistStartsAtItsFirstSong() throws Exception {
        List<MediaTrack> songs = allSongs();
        // a fresh queue, without the players earlier tests left listening
        ReflectionHelpers.setStaticField(PlayListManager.class, "instance", null);
        PlayListManager manager = PlayListManager.getInstance(context);
        // A queue of all four songs positioned at index 3, so a later start at 0 shows the
        // playlist load really reset it.
        manager.replacePlayList(songs, MediaCategory.SONGS).setCurrentIndex(3);
        createPlaylist("Mix", songs.get(2), songs.get(0));
        // With playback options on, the load is expected to replace the queue with Mix's songs.
        new SongLoader(context).setListener(listener).setPlaybackOptions(true, MediaCategory.PLAYLIST)
                .setPlaylist(storedPlaylist("Mix"));
        await(result);
        assertEquals(Arrays.asList("Top", "The One"), titles(manager.getPlayList()));
        assertEquals(0, manager.getCurrentIndex());
    }

    @Test
    public void recentlyAddedNewestFirst() throws Exception {
        // Newest first by file time: Top, whose time was not set back, then 3000000, 2000000 and
        // 1000000. Short, also unset, fails duration>=10000.
        assertEquals(Arrays.asList("Top", "The One", "Three", "Two"), titles(builtIn(1, "duration>=10000")));
    }

    /**
     * Recently Played keeps the order RecentlyPlayedTracker stores, most recent first.
     */
    @Test
    public void recentlyPlayedInPlayOrder() throws Exception {
        List<MediaTrack> songs = allSongs();
        RecentlyPlayedTracker tracker = new RecentlyPlayedTracker(context);
        // Plays The One, Two, Three and The One again, 200 ms apart.
        for (int i : new int[]{0, 3, 1, 0}) {
            tracker.recordPlay(songs.get(i).getTrackId());
            Thread.sleep(200);
        }
        tracker.saveRecent();
        // Three distinct songs are expected, because The One's repeat does not take a second
        // place.
        waitForList("KEY_RECENTLY_PLAYED_LIST", 3);
        // Most recent first, each song once at its latest play: The One, Three, Two.
        assertEquals(Arrays.asList("The One", "Three", "Two"), titles(builtIn(2, null)));
        // plays in quick succession, saved at once
        tracker.recordPlay(songs.get(2).getTrackId());
        tracker.recordPlay(songs.get(3).getTrackId());
        tracker.saveRecent();
        waitForList("KEY_RECENTLY_PLAYED_LIST", 4);
        // Clears the earlier list so that await cannot return it before the new load ends.
        result.set(null);
        // Top and Two, played last, lead with Two the newest. Two's repeat moves it up rather than
        // adding it twice.
        assertEquals(Arrays.asList("Two", "Top", "The One", "Three"), titles(builtIn(2, null)));
    }

    /**
     * Last Played keeps the order of the last queue that LastPlayedSaver stored.
     */
    @Test
    public void lastPlayedInQueueOrder() throws Exception {
        List<MediaTrack> songs = allSongs();
        // Saves the queue Top, Two, Three, which type 5 returns in that order.
        new LastPlayedSaver(context).save(Arrays.asList(songs.get(2), songs.get(3), songs.get(1)));
        waitForList("KEY_LAST_PLAYED_LIST", 3);
        assertEquals(Arrays.asList("Top", "Two", "Three"), titles(builtIn(5, null)));
    }

    @Test
    public void anAlbumsSongs() throws Exception {
        // The One's album, Blue.
        long albumId = allSongs().get(0).getAlbumId();
        AppPrefs.setAlbumSortColumn(context, "title");
        AppPrefs.setAlbumSortOrder(context, "DESC");
        // Title DESC from AppPrefs puts Two before The One.
        new SongLoader(context).setListener(listener).setSortOrder(AppPrefs.getAlbumSortQuery(context))
                .setAlbumId(albumId);
        assertEquals(Arrays.asList("Two", "The One"), titles(await(result)));
        // The album reported through onAlbumSongsLoaded is Blue.
        assertEquals("Blue", loadedAlbum.get().getAlbumName());
    }

    /**
     * Artists sorted by name: Ann, Bob, Cy.
     */
    private List<Artist> artists() throws Exception {
        final AtomicReference<List<Artist>> artists = new AtomicReference<>();
        new ArtistLoader(context).setSortOrder("artist").setListener(new ArtistLoader.ArtistListener() {
            public void onArtists(List<Artist> list) { artists.set(list); }
            public void onArtist(Artist artist) { }
            public void onError(String message) { }
        }).start();
        return await(artists);
    }

    /**
     * Static helper that runs an already configured task and returns its albums.
     */
    private static List<Album> albums(AlbumFetchTask task) throws Exception {
        final AtomicReference<List<Album>> albums = new AtomicReference<>();
        task.withListener(new AlbumFetchTask.AlbumListener() {
            public void onAlbums(List<Album> result) { albums.set(result); }
            public void onAlbumsError(String message) { }
        }).start();
        return await(albums);
    }

    /**
     * The artist's "All Songs" entry loads all of that artist's songs.
     */
    @Test
    public void anArtistsSongs() throws Exception {
        // Bob's album list starts with the All Songs entry at index 0.
        List<Album> albums = albums(new AlbumFetchTask(context, 10000).withArtistId(artists().get(1).getArtistId()));
        new SongLoader(context).setListener(listener).setSortOrder("title").setAlbum(albums.get(0));
        // Both of Bob's songs come back, Short included despite its 3 seconds.
        assertEquals(Arrays.asList("Short", "Three"), titles(await(result)));
    }

    /**
     * The artist list, an artist's albums and the songs of an artist and of an album each close
     * the cursors they read.
     */
    @Test
    public void artistAndAlbumLoadsCloseTheirCursors() throws Exception {
        // The list is static and persists across tests, so it is emptied first.
        OpenedCursors.cursors.clear();
        // Replaces the media store provider with one that records every cursor it returns.
        Robolectric.setupContentProvider(OpenedCursors.class, MediaStoreProvider.AUTHORITY);
        Artist ann = artists().get(0);
        // Ann's albums: All Songs at index 0, Blue at index 1.
        List<Album> albums = albums(new AlbumFetchTask(context, 10000).withArtistId(ann.getArtistId()));
        assertEquals(2, new SongLoader(context).loadAlbumSongs(albums.get(1)).size());
        assertEquals(2, new SongLoader(context).loadArtistSongs(ann).size());
        // Four queries across the artist list, Ann's albums and the two song loads, and every one
        // of those cursors must be closed.
        assertEquals(4, OpenedCursors.cursors.size());
        for (Cursor cursor : OpenedCursors.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void aGenresSongs() throws Exception {
        final AtomicReference<List<Genre>> genres = new AtomicReference<>();
        new GenreLoader(context).setListener(new GenreLoader.GenreListener() {
            public void onGenres(List<Genre> list) { genres.set(list); }
            public void onError(String message) { }
        }).start();
        new SongLoader(context).setListener(listener).setSortOrder("title")
                .setAlbums(albums(new AlbumFetchTask(context, 10000).withGenreId(await(genres).get(1).getId())));
        assertEquals(Arrays.asList("The One", "Two"), titles(await(result)));
    }

    /**
     * Folders come before files and count the songs beneath them.
     */
    @Test
    public void folderTreeFromTheSongsPaths() throws Exception {
        // Two 30-second songs in a Rock/Live subfolder.
        library.song("Rock/Live/four.mp3", 30, "Four", "Ann", "Live", "Rock");
        library.song("Rock/Live/five.mp3", 30, "Five", "Ann", "Live", "Rock");
        library.index();
        final AtomicReference<LibraryNode> root = new AtomicReference<>();
        new FolderLoader("/").setSongs(allSongs()).setListener(new FolderLoader.FolderListener() {
            public void onFolder(LibraryNode folder) { root.set(folder); }
        }).start();
        LibraryNode node = await(root);
        // Six songs under the root: the five long ones plus the two Live songs, minus Short.
        assertEquals(6, node.getSongCount());
        // Folder keys are absolute paths ending in a slash.
        String rock = new java.io.File(library.getRoot(), "Rock").getAbsolutePath() + "/";
        // Steps down from the root, picking at each level the child whose key is a prefix of the
        // Rock path.
        while (!node.getKey().equals(rock)) {
            for (LibraryNode child : node.getChildren()) {
                if (rock.startsWith(child.getKey())) {
                    node = child;
                    break;
                }
            }
        }
        assertEquals(4, node.getSongCount());
        List<String> names = new ArrayList<>();
        for (LibraryNode child : node.getChildren()) {
            names.add(child.hasItem() ? child.getItem().getTitle() : child.getName());
        }
        // The Live folder comes first, then the files by title.
        assertEquals(Arrays.asList("Live", "The One", "Two"), names);
        assertEquals(2, node.getChildren().get(0).getSongCount());
    }

    /**
     * A song without a path is left out of the tree; the others still make one.
     */
    @Test
    public void folderTreeSkipsASongWithoutAPath() throws Exception {
        List<MediaTrack> songs = allSongs();
        // A MediaTrack with no path, put at the front.
        songs.add(0, new MediaTrack());
        final AtomicReference<LibraryNode> root = new AtomicReference<>();
        new FolderLoader("/").setSongs(songs).setListener(new FolderLoader.FolderListener() {
            public void onFolder(LibraryNode folder) { root.set(folder); }
        }).start();
        // The four long songs still count, and the pathless one adds nothing.
        assertEquals(4, await(root).getSongCount());
    }

    /**
     * Loads all songs with the current duration filter and song sort from AppPrefs. result is
     * cleared before and after, so the next await waits for its own load.
     */
    private List<MediaTrack> allSongs() throws Exception {
        result.set(null);
        new SongLoader(context).setSelection("duration>=" + AppPrefs.getDurationFilter(context))
                .setSortOrder(AppPrefs.getSongSortQuery(context)).setListener(listener).start();
        List<MediaTrack> songs = await(result);
        result.set(null);
        return songs;
    }

    /**
     * Loads a built-in list from a Playlist that has only its type set: 1 Recently Added, 2
     * Recently Played, 5 Last Played. result is not cleared here, so callers do that when it may
     * still hold a list.
     */
    private List<MediaTrack> builtIn(int type, String selection) throws Exception {
        Playlist playlist = new Playlist();
        playlist.setType(type);
        new SongLoader(context).setListener(listener).setSelection(selection).setPlaylist(playlist);
        return await(result);
    }

    /**
     * Inserts the playlist, then one member row per song, with PLAY_ORDER 1, 2, 3 in argument
     * order.
     */
    private void createPlaylist(String name, MediaTrack... songs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(uri));
        for (int i = 0; i < songs.length; i++) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs[i].getTrackId());
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i + 1);
            context.getContentResolver().insert(members, member);
        }
    }

    /**
     * Finds a stored playlist by name. If two share the name, the last one listed wins.
     */
    private Playlist storedPlaylist(String name) throws Exception {
        final AtomicReference<Playlist> found = new AtomicReference<>();
        new PlaylistLoader(context).setListener(new PlaylistLoader.PlaylistListener() {
            public void onPlaylists(List<Playlist> playlists) {
                for (Playlist p : playlists) {
                    if (p.getPlaylistName().equals(name)) {
                        found.set(p);
                    }
                }
            }
            public void onError(String message) { }
        }).start();
        return await(found);
    }

    /**
     * Polls the stored list for up to 5 seconds until it has at least size entries. On timeout it
     * returns quietly, and the next assertion reports the problem.
     */
    private void waitForList(String key, int size) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (new ListPreferences(context).getIntList(key).size() < size && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /**
     * The media library, keeping every cursor it hands out.
     */
    public static class OpenedCursors extends MediaStoreProvider {
        /**
         * Static, so the test can read the cursors from provider instances Robolectric creates.
         * CopyOnWriteArrayList lets queries add from loader threads while the test iterates.
         */
        static final List<Cursor> cursors = new CopyOnWriteArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    /**
     * Titles in list order.
     */
    private static List<String> titles(List<MediaTrack> songs) {
        List<String> titles = new ArrayList<>();
        for (MediaTrack song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }
}
