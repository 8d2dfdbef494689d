/*
 * Tests the all-songs tab and the helpers the other tab tests share: finding a tab fragment,
 * waiting for rows that loaders post from a background thread, and reading a row's text. The first
 * test follows a tap from playback through the header bar to the player screen, and ends by
 * checking that a view rebuilt after detach and attach leaves the same number of library
 * observers. The second checks that selection in both song adapters belongs to a song, not to a
 * row position, when a filter moves rows.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.FragmentsHostActivity;
import lorbelor.playmee.musicplayer.pro.LibrarySongs;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.adapters.SongListAdapter;
import lorbelor.playmee.musicplayer.pro.adapters.SongsAdapter;
import lorbelor.playmee.musicplayer.pro.classes.LibraryNode;
import lorbelor.playmee.musicplayer.pro.classes.MediaListUtils;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.playback.MediaPlayerActivity;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;
import lorbelor.playmee.musicplayer.pro.playback.PlaybackRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongsTabTest {

    /**
     * Returns the first fragment of the host that is an instance of type; throws AssertionError
     * when none is.
     */
    static <T extends Fragment> T tab(FragmentsHostActivity host, Class<T> type) {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Idles the main looper until the list shows count rows (the loaders post from a thread). */
    static ListView awaitRows(PlaybackRig rig, View root, int count) throws InterruptedException {
        ListView list = (ListView) root.findViewById(R.id.list);
        long end = System.currentTimeMillis() + 10000;
        while ((list.getAdapter() == null || list.getAdapter().getCount() != count)
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            rig.idle();
        }
        // After the wait, a wrong count fails here instead of passing on stale rows.
        assertEquals(count, list.getAdapter().getCount());
        // A ListView creates child views only on layout, so an exact 320 by 470 measure and layout
        // makes getChildAt return the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        return list;
    }

    /**
     * The most recent service intent the application started; with none started, get(-1) throws.
     */
    static Intent lastStartedService(PlaybackRig rig) {
        java.util.List<Intent> started = shadowOf(rig.app).getAllStartedServices();
        return started.get(started.size() - 1);
    }

    /**
     * position is a visible child index, which equals the adapter position only while the list is
     * scrolled to the top.
     */
    static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void songsAreListedTapPlaysTheHeaderShowsItAndOpensThePlayer() throws Exception {
        PlaybackRig rig = new PlaybackRig().startService();
        new LibrarySongs(rig.app, 3);
        FragmentsHostActivity host = Robolectric.buildActivity(FragmentsHostActivity.class).setup().get();
        AllSongsFragment songs = tab(host, AllSongsFragment.class);
        ListView list = awaitRows(rig, songs.getView(), 3);
        assertEquals("Song 1", row(list, 1, R.id.Song));
        assertEquals("Artist 1", row(list, 1, R.id.artistName));
        // Durations show as minutes and seconds; Song 1 shows as "00:11".
        assertEquals("00:11", row(list, 1, R.id.duration));

        // With the open-player preference on, a tap must also start MediaPlayerActivity, which is
        // checked against the host's next started activity.
        lorbelor.playmee.musicplayer.pro.settings.AppPrefs.setOpenPlayerScreen(rig.app, true);
        list.performItemClick(list.getChildAt(1), 1, 0);
        rig.idle();
        assertEquals("Song 1", rig.player().getCurrentSong().getTitle());
        assertEquals(MediaPlayerActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rig.player().isPlaying());
        assertEquals("Song 1", ((TextView) songs.getView().findViewById(R.id.header_title_label)).getText().toString());
        View pause = songs.getView().findViewById(R.id.header_pause_button);
        assertEquals(View.VISIBLE, pause.getVisibility());
        assertTrue(pause.isEnabled());

        pause.performClick();
        // The header's pause button works by starting the service with the PAUSE action, not by
        // calling the player directly.
        assertEquals("lorbelor.playmee.musicplayer.PAUSE", lastStartedService(rig).getAction());

        songs.getView().findViewById(R.id.header_container).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), started.getComponent().getClassName());

        // the last song ends the queue: the header counts the songs, and shows that song again
        // when it is played again
        rig.manager().setRepeatMode(PlayListManager.RepeatMode.NONE);
        list.performItemClick(list.getChildAt(2), 2, 0);
        rig.idleFor(12100);
        TextView title = (TextView) songs.getView().findViewById(R.id.header_title_label);
        assertEquals(rig.app.getString(R.string.total_songs), title.getText().toString());
        list.performItemClick(list.getChildAt(2), 2, 0);
        rig.idle();
        assertEquals("Song 2", title.getText().toString());

        // the library observer goes with its view: a new view registers one, not one more
        LibraryTabsTest.waitFor(LibraryTabsTest::loadersDone);
        int observers = shadowOf(rig.app.getContentResolver()).getContentObservers(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI).size();
        host.getSupportFragmentManager().beginTransaction().detach(songs).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(songs).commitNow();
        awaitRows(rig, songs.getView(), 3);
        LibraryTabsTest.waitFor(LibraryTabsTest::loadersDone);
        assertEquals(observers, shadowOf(rig.app.getContentResolver()).getContentObservers(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI).size());
    }

    /**
     * Background colour of a freshly built row 0; 0 is a fully transparent ColorDrawable, which
     * these tests treat as unselected. Any other drawable type fails the cast.
     */
    static int background(android.widget.BaseAdapter adapter, PlaybackRig rig) {
        return ((ColorDrawable) adapter.getView(0, null, new ListView(rig.app)).getBackground()).getColor();
    }

    /**
     * Polls up to 10 s, sleeping 5 ms and idling the rig, because Filter delivers its results
     * through the looper.
     */
    static void awaitCount(PlaybackRig rig, android.widget.BaseAdapter adapter, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (adapter.getCount() != count && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            rig.idle();
        }
        assertEquals(count, adapter.getCount());
    }

    @Test
    public void aSelectedSongStaysSelectedAndOthersStayUnselectedWhenASearchMovesTheRows() throws Exception {
        PlaybackRig rig = new PlaybackRig().startService();
        new LibrarySongs(rig.app, 3);
        List<MediaTrack> tracks = LibrarySongs.tracks(rig.app);
        SongsAdapter songs = new SongsAdapter(rig.app, MediaListUtils.wrapSongs(tracks), "title");
        // Song 0 is selected, then the filter leaves only Song 2 at row 0. That row must stay
        // unselected, and selecting it gives two selected songs, so selection follows the song
        // rather than the row index.
        songs.toggleSelection(0);
        songs.getFilter().filter("Song 2");
        awaitCount(rig, songs, 1);
        assertEquals(0, background(songs, rig));
        songs.toggleSelection(0);
        assertEquals(2, songs.getSelectedSongs().size());

        ArrayList<LibraryNode> nodes = new ArrayList<>();
        for (MediaTrack track : tracks) {
            nodes.add(new LibraryNode(track.getTitle(), track.getTitle(), track.getTitle(), track));
        }
        // The same checks for the folder adapter, with each node built from one track and named by
        // its title.
        SongListAdapter folder = new SongListAdapter(rig.app, nodes);
        folder.toggleSelection(0);
        folder.getFilter().filter("Song 2");
        awaitCount(rig, folder, 1);
        assertEquals(0, background(folder, rig));
        folder.toggleSelection(0);
        assertEquals(2, folder.getSelectedSongs().size());
    }
}
