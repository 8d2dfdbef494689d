/*
 * Each test starts from four indexed songs, opens the host, reaches a tab through the pager's
 * adapter and then waits with waitFor, since loaders post to the main looper, before asserting
 * rows, queues or opened screens. Static helpers read rows as comma-joined titles, read the
 * playback queue the same way and build the next screen from the intent the previous one started,
 * so a tap's target is first checked and then driven. Views are laid out by hand to get child
 * rows. Tests share the PlayListManager singleton and the application's content resolver, and a
 * screen can only be opened from the intent its tap has just started.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.FragmentsHostActivity;
import lorbelor.playmee.musicplayer.pro.MediaLibraryFixture;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.ActivityAlbum;
import lorbelor.playmee.musicplayer.pro.activities.ActivityArtist;
import lorbelor.playmee.musicplayer.pro.activities.ActivityGenre;
import lorbelor.playmee.musicplayer.pro.activities.PlaylistActivity;
import lorbelor.playmee.musicplayer.pro.adapters.NativeAdSongAdapter;
import lorbelor.playmee.musicplayer.pro.classes.ListItem;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;
import lorbelor.playmee.musicplayer.pro.ecogallery.EcoGallery;
import lorbelor.playmee.musicplayer.pro.adapters.TitledFragmentAdapter;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;
import lorbelor.playmee.musicplayer.pro.playback.PlaybackRig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The albums, artists, genres and playlists tabs of the host and the screens they open, on a small
 * indexed library.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {
    /**
     * Shared fixture; a test may add songs and call index() again before building the host.
     */
    private MediaLibraryFixture library;

    @Before
    public void setUp() throws Exception {
        // Started only for its side effects; the rig itself is not kept.
        new PlaybackRig().startService();
        library = new MediaLibraryFixture(RuntimeEnvironment.getApplication());
        // Ann has One and Two on Blue and Four on Red, all Rock; Bob has Three on Night, Jazz: two
        // artists, two genres and three albums.
        library.song("Rock/one.mp3", 12, "One", "Ann", "Blue", "Rock");
        library.song("Rock/two.mp3", 15, "Two", "Ann", "Blue", "Rock");
        library.song("Rock/four.mp3", 14, "Four", "Ann", "Red", "Rock");
        library.song("Jazz/three.mp3", 20, "Three", "Bob", "Night", "Jazz");
        library.index();
    }

    /** Idles the main looper until the condition holds (loaders post from their own threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 5 ms for at most 10 s; the final assertion turns a timeout into a failure
        // with a message.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.call());
    }

    /** No library loader runs: a loader's open cursor is a MediaStore observer of its query's Uri too. */
    static boolean loadersDone() {
        // Any frame of a class in the app's async package, on any thread, counts as a load still
        // running.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("lorbelor.playmee.musicplayer.pro.async.")) {
                    return false;
                }
            }
        }
        return true;
    }

    static <T extends Fragment> T tab(FragmentsHostActivity host, Class<T> type) {
        ViewPager pager = (ViewPager) host.findViewById(R.id.pager);
        TitledFragmentAdapter adapter = (TitledFragmentAdapter) pager.getAdapter();
        // Returns the first pager page of the given type in page order; a missing tab fails as an
        // assertion rather than returning null.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                return type.cast(adapter.getItem(i));
            }
        }
        throw new AssertionError(type + " is no tab");
    }

    static void layout(View view) {
        // Lists and grids create row views only on a layout pass, so getChildAt afterwards sees
        // the rows that fit in 320 by 470 pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 470);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows wrapped in ListItem are unwrapped; a track gives its title and anything else
            // its string form, joined with commas, for example "One,Two".
            Object data = item instanceof ListItem ? ((ListItem) item).getData() : item;
            titles.append(i == 0 ? "" : ",").append(data instanceof MediaTrack ? ((MediaTrack) data).getTitle() : String.valueOf(data));
        }
        return titles.toString();
    }

    static String queue() {
        StringBuilder titles = new StringBuilder();
        // Reads the queue held by the singleton in queue order; an empty queue gives the empty
        // string, which tests use to wait for a queue to appear.
        for (MediaTrack track : PlayListManager.getInstance(RuntimeEnvironment.getApplication()).getPlayList()) {
            titles.append(titles.length() == 0 ? "" : ",").append(track.getTitle());
        }
        return titles.toString();
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Consumes the next intent the source activity started, checks its target class and builds
        // that screen with the same intent, so it gets the extras the app put there.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void albumsTabShowsTheGridTapOpensTheAlbumAndLongPressPlays() throws Exception {
        library.song("Pop/bit.mp3", 5, "Bit", "Dee", "Bits", "Pop"); // under the 10 s duration filter
        library.index();
        FragmentsHostActivity host = Robolectric.setupActivity(FragmentsHostActivity.class);
        AlbumsFragment albums = tab(host, AlbumsFragment.class);
        final RecyclerView grid = (RecyclerView) albums.getView().findViewById(R.id.recycler);
        waitFor(() -> grid.getAdapter() != null);
        layout(grid);
        // Three cells for Blue, Night and Red; the five-second Bits album is left out, so a fourth
        // cell would mean the duration filter was not applied.
        assertEquals(3, grid.getChildCount());
        assertEquals("Blue", text(grid.getChildAt(0), R.id.albumname));
        assertEquals("Ann", text(grid.getChildAt(0), R.id.artistname));

        grid.getChildAt(0).performClick();
        ActivityAlbum album = open(host, ActivityAlbum.class);
        final ListView songs = (ListView) album.findViewById(R.id.list);
        waitFor(() -> songs.getAdapter() != null);
        // Only Blue's two songs, though Ann also has Four on Red.
        assertEquals("One,Two", titles(songs));
        assertEquals("Blue", ((TextView) album.findViewById(R.id.albumname)).getText().toString());
        assertEquals("2 tracks", ((TextView) album.findViewById(R.id.totaltracks)).getText().toString());

        ((TextView) albums.getView().findViewById(R.id.search_box)).setText("nig");
        // The search "nig" keeps only Night; clearing it must restore all three cells, and the
        // grid is laid out again so that its children match the new data.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        ((TextView) albums.getView().findViewById(R.id.search_box)).setText("");
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        layout(grid);

        grid.getChildAt(1).performLongClick();
        // Position 1 is Night, as the queue ending up as its only song, Three, shows; the
        // fragment's menu item 0 is called directly with that row.
        albums.onItemClick(albums.contextMenu, 0, 1);
        assertEquals("Three", queue());
    }

    static void idleFor(long millis) {
        // Advances the main looper's clock and runs whatever falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    static View galleryItem(Activity screen, int position) {
        EcoGallery gallery = (EcoGallery) screen.findViewById(R.id.gallery);
        // Items sit inside the gallery's first child, so position counts within that inner group.
        return ((ViewGroup) gallery.getChildAt(0)).getChildAt(position);
    }

    @Test
    public void artistsTabOpensTheArtistWithAllSongsFirstAndTheGalleryChoiceListsItsSongs() throws Exception {
        FragmentsHostActivity host = Robolectric.setupActivity(FragmentsHostActivity.class);
        ArtistListFragment artists = tab(host, ArtistListFragment.class);
        final ListView list = (ListView) artists.getView().findViewById(R.id.PlayList);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        layout(list);
        // Long pressing row 1, Bob, and choosing menu item 0 queues his one song.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        artists.onItemClick(artists.menu, 0, 1);
        assertEquals("Three", queue());

        list.performItemClick(null, 0, 0);
        ActivityArtist artist = open(host, ActivityArtist.class);
        assertEquals("Ann", ((TextView) artist.findViewById(R.id.tV1)).getText().toString());
        final ListView songs = (ListView) artist.findViewById(R.id.list);
        // Waits for all three of Ann's songs, the list that the All Songs entry at gallery
        // position 0 stands for.
        waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() == 3);
        assertEquals("All Songs", text(galleryItem(artist, 0), R.id.albumname));
        assertEquals("Red", text(galleryItem(artist, 2), R.id.albumname));

        // Picking Red narrows the list to its only song, Four.
        galleryItem(artist, 2).performClick();
        waitFor(() -> songs.getAdapter().getCount() == 1);
        assertEquals("Four", titles(songs));
    }

    @Test
    public void genresTabOpensTheGenreAlbumsAndMultiSelectPlaysTheChosenGenres() throws Exception {
        FragmentsHostActivity host = Robolectric.setupActivity(FragmentsHostActivity.class);
        GenreFragment genres = tab(host, GenreFragment.class);
        final ListView list = (ListView) genres.getView().findViewById(R.id.PlayList);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 is Rock and position 0 is Jazz.
        list.performItemClick(null, 1, 1);
        ActivityGenre genre = open(host, ActivityGenre.class);
        assertEquals("Rock", ((TextView) genre.findViewById(R.id.tV1)).getText().toString());
        final ListView songs = (ListView) genre.findViewById(R.id.list);
        waitFor(() -> songs.getAdapter() != null);
        // The genre screen opens on One,Two rather than all three Rock songs, with Red at gallery
        // position 1.
        assertEquals("One,Two", titles(songs));
        assertEquals("Red", text(galleryItem(genre, 1), R.id.albumname));

        // Multi-select is switched on through a view whose id is a drawable resource; after the
        // idle, tapping row 0 selects Jazz instead of opening it, and the play button queues
        // Three.
        genres.getView().findViewById(R.drawable.composer_button_multiselect).performClick();
        idleFor(1500);
        list.performItemClick(null, 0, 0);
        genres.getView().findViewById(R.id.bRPlay).performClick();
        waitFor(() -> queue().length() > 0);
        assertEquals("Three", queue());
    }

    @Test
    public void genresTabShowsAnAdRowWithoutAnAdAndKeepsTheSelectionThroughASearch() throws Exception {
        library.song("Pop/five.mp3", 16, "Five", "Cy", "Sun", "Pop");
        library.index();
        FragmentsHostActivity host = Robolectric.setupActivity(FragmentsHostActivity.class);
        GenreFragment genres = tab(host, GenreFragment.class);
        final ListView list = (ListView) genres.getView().findViewById(R.id.PlayList);
        // Pop makes a third genre.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        genres.onNewAd(null); // the controller has no ad loaded
        layout(list);
        // Four children for three genres: with no ad from the controller the list still lays out
        // an extra row.
        assertEquals(4, list.getChildCount());

        genres.getView().findViewById(R.drawable.composer_button_multiselect).performClick();
        idleFor(1500);
        // Row 0 is selected before searching; the search then shows only Rock, whose background
        // color 0 shows it is not marked.
        list.performItemClick(null, 0, 0);
        ((TextView) genres.getView().findViewById(R.id.search_box)).setText("rock");
        waitFor(() -> list.getAdapter().getCount() == 1);
        layout(list);
        assertEquals(0, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
        list.performItemClick(null, 0, 0);
        // Two genres selected, the row chosen before the search plus Rock, so filtering kept the
        // earlier choice.
        assertEquals(2, ((NativeAdSongAdapter) list.getAdapter()).getSelectedGenres().size());
    }

    @Test
    public void playlistsTabListsBuiltInsAndStoredOpensOneRemovesASongAndPlays() throws Exception {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Mix");
        Uri mix = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", ContentUris.parseId(mix));
        // Play order is the title length, so Three gets 5 and One gets 3, and the playlist reads
        // One,Three although Three was added first.
        for (String title : new String[]{"Three", "One"}) {
            try (Cursor song = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.TITLE + "=?", new String[]{title}, null)) {
                song.moveToFirst();
                values = new android.content.ContentValues();
                values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, song.getLong(0));
                values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, title.length());
                resolver.insert(members, values);
            }
        }

        FragmentsHostActivity host = Robolectric.setupActivity(FragmentsHostActivity.class);
        PlaylistsFragment playlists = tab(host, PlaylistsFragment.class);
        final ListView list = (ListView) playlists.getView().findViewById(R.id.PlayList);
        waitFor(() -> list.getAdapter() != null);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((Playlist) ((ListItem) list.getAdapter().getItem(i)).getData()).getPlaylistName());
        }
        // The three built-in playlists come before stored ones, which puts Mix at position 3.
        assertEquals("Recently Added,Recently Played,Last Played,Mix", names.toString());

        list.performItemClick(null, 3, 3);
        PlaylistActivity playlist = open(host, PlaylistActivity.class);
        final ListView songs = (ListView) playlist.findViewById(R.id.list);
        waitFor(() -> songs.getAdapter() != null);
        assertEquals("One,Three", titles(songs));
        PlaylistFragment screen = (PlaylistFragment) playlist.getSupportFragmentManager()
                .findFragmentById(R.id.mainFragmentContainer);
        // Removing position 0 drops One and leaves Three.
        screen.removeFromPlaylist(0);
        waitFor(() -> songs.getAdapter().getCount() == 1);
        assertEquals("Three", titles(songs));

        // Playing the playlist replaces the queue with its remaining song and starts at index 0.
        playlists.playItem(3);
        waitFor(() -> queue().length() > 0);
        assertEquals("Three", queue());
        assertEquals(0, PlayListManager.getInstance(RuntimeEnvironment.getApplication()).getCurrentIndex());

        // Renaming goes through the dialog; the list is polled until row 3 carries the new name.
        playlists.editItem(3);
        android.app.Dialog rename = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.ti)).setText("Evening");
        rename.findViewById(R.id.dBOK).performClick();
        waitFor(() -> "Evening".equals(((Playlist) ((ListItem) list.getAdapter().getItem(3)).getData()).getPlaylistName()));

        // Deleting leaves only the three built-ins.
        playlists.deleteItem(3);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dBOK).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);

        values = new android.content.ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Night drive");
        // Inserted straight into the provider, not through the tab, so the count reaching 4 shows
        // the tab reloads on provider changes.
        resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        waitFor(() -> list.getAdapter().getCount() == 4);

        // the observer goes with its view: a new view registers one, not one more
        waitFor(LibraryTabsTest::loadersDone);
        int observers = shadowOf(resolver).getContentObservers(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI).size();
        // Detaching and attaching with commitNow destroys the tab's view and builds a new one at
        // once, before the next line reads it.
        host.getSupportFragmentManager().beginTransaction().detach(playlists).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(playlists).commitNow();
        final ListView again = (ListView) playlists.getView().findViewById(R.id.PlayList);
        waitFor(() -> again.getAdapter() != null);
        waitFor(LibraryTabsTest::loadersDone);
        assertEquals(observers, shadowOf(resolver).getContentObservers(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI).size());
    }

    @Test
    public void aSongTappedOnAnArtistScreenQueuesThatArtistEvenAfterAnotherArtistWasPlayed() throws Exception {
        FragmentsHostActivity host = Robolectric.setupActivity(FragmentsHostActivity.class);
        final ListView list = (ListView) tab(host, ArtistListFragment.class).getView().findViewById(R.id.PlayList);
        waitFor(() -> list.getAdapter() != null);
        // Row 0 is Ann and row 1 is Bob; each pass opens that artist, taps its first song and
        // expects the queue to hold exactly the songs that screen lists.
        for (int artist = 0; artist < 2; artist++) {
            list.performItemClick(null, artist, artist);
            final ListView songs = (ListView) open(host, ActivityArtist.class).findViewById(R.id.list);
            waitFor(() -> songs.getAdapter() != null);
            songs.performItemClick(null, 0, 0);
            assertEquals(titles(songs), queue());
        }
        // After Bob's pass the queue holds only Three, so Ann's earlier queue did not carry over.
        assertEquals("Three", queue());
    }

    @Test
    public void sortSavedOnTheAlbumScreenReloadsItsSongs() throws Exception {
        long blue;
        // Looks up Blue's album id in the provider so that the screen can be opened directly with
        // it.
        try (Cursor album = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Albums._ID},
                MediaStore.Audio.Albums.ALBUM + "=?", new String[]{"Blue"}, null)) {
            album.moveToFirst();
            blue = album.getLong(0);
        }
        ActivityAlbum screen = Robolectric.buildActivity(ActivityAlbum.class, new Intent()
                .putExtra("KEY_ALBUM_ID", blue)).setup().get();
        final ListView songs = (ListView) screen.findViewById(R.id.list);
        waitFor(() -> songs.getAdapter() != null);
        assertEquals("One,Two", titles(songs));
        // Saved as it opens (by album): the reloaded rows still show the album on their second line.
        final Object first = songs.getAdapter().getItem(0);
        screen.findViewById(R.drawable.composer_button_sort).performClick();
        idleFor(1500);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dBSOK).performClick();
        // Compared by identity: a reload may return the same song first, so a new item object is
        // the sign that the rows were rebuilt.
        waitFor(() -> songs.getAdapter().getItem(0) != first);
        assertEquals("Blue", text(songs.getAdapter().getView(0, null, songs), R.id.artistName));

        screen.findViewById(R.drawable.composer_button_sort).performClick();
        idleFor(1500);
        android.app.Dialog sort = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) sort.findViewById(R.id.radio0)).setChecked(true);
        ((android.widget.CheckBox) sort.findViewById(R.id.checkBox2)).setChecked(true);
        // With radio0 and checkBox2 checked, the order becomes Two,One, the reverse of the first
        // load.
        sort.findViewById(R.id.dBSOK).performClick();
        waitFor(() -> "Two,One".equals(titles(songs)));
    }
}
