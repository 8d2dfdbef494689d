/*
 * Robolectric tests of the folder tab in the host activity: the tab waits for its tree, walks down
 * to emulated/0/a/, then plays a song or a whole folder, builds a playlist from a folder, goes
 * down and back up with the back key, sets a ringtone and checks that rows shown by a search drive
 * the menus and taps. Each test starts the playback service through PlaybackRig and fills the
 * library before building the host. enterFolderA must run before any row assertion, since the rows
 * checked are those of folder a. The ringtone step reuses the settings-screen helper of
 * SongFileActionsTest.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.FragmentsHostActivity;
import lorbelor.playmee.musicplayer.pro.LibrarySongs;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.adapters.SongListAdapter;
import lorbelor.playmee.musicplayer.pro.playback.MediaPlayerActivity;
import lorbelor.playmee.musicplayer.pro.playback.PlaybackRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoldersTabTest {

    /**
     * Reads the current folder label from the tab's path view; callers compare only its ending
     * with endsWith.
     */
    static String path(FolderFragment tab) {
        return ((TextView) tab.getView().findViewById(R.id.path)).getText().toString();
    }

    /** Waits for the tab's tree, then enters its one folder a level down to emulated/0/a/, the label following. */
    static ListView enterFolderA(PlaybackRig rig, FolderFragment tab) throws Exception {
        ListView list = (ListView) tab.getView().findViewById(R.id.list);
        // Polls every 5 ms for at most 10 s, idling the rig each time, until the list has an
        // adapter, that is until the first folder load has reached the list.
        long end = System.currentTimeMillis() + 10000;
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            rig.idle();
        }
        // Each pass requires exactly one row and taps it, so the walk fails fast on a level with
        // more than one entry; nothing is idled between taps, so each tap has to update the rows
        // and the label at once.
        while (!path(tab).endsWith("/emulated/0/a/")) {
            assertTrue(path(tab), list.getAdapter().getCount() == 1);
            list.performItemClick(null, 0, 0);
        }
        return list;
    }

    @Test
    public void browseTheTreePlayASongOrAFolderAndGoBackUp() throws Exception {
        PlaybackRig rig = new PlaybackRig().startService();
        new LibrarySongs(rig.app, 3);
        FragmentsHostActivity host = Robolectric.buildActivity(FragmentsHostActivity.class).setup().get();
        FolderFragment tab = SongsTabTest.tab(host, FolderFragment.class);
        ListView list = enterFolderA(rig, tab);
        // Folder a lists folder b first, then Song 0 and Song 1; the adapter is kept so that later
        // counts are read from it after navigating.
        list = SongsTabTest.awaitRows(rig, tab.getView(), 3);
        SongListAdapter rows = (SongListAdapter) list.getAdapter();
        assertEquals("b", SongsTabTest.row(list, 0, R.id.Song));
        assertEquals("1 songs", SongsTabTest.row(list, 0, R.id.duration));
        assertEquals("Song 0", SongsTabTest.row(list, 1, R.id.Song));

        // Position 2 is Song 1 because the folder row takes position 0; tapping a song both plays
        // it and starts the player screen.
        list.performItemClick(list.getChildAt(2), 2, 0);
        rig.idle();
        assertEquals("Song 1", rig.player().getCurrentSong().getTitle());
        Intent player = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());

        // The Play menu on the folder row queues only b's contents, one song, Song 2.
        SongMenuTest.menu(list, 0, "Play");
        rig.idle();
        assertEquals("Song 2", rig.player().getCurrentSong().getTitle());
        assertEquals(1, rig.manager().getPlayList().size());

        SongMenuTest.menu(list, 0, "Create playlist");
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.save_as)).setText("Folder b");
        create.findViewById(R.id.dBOK).performClick();
        assertEquals(1, SongMenuTest.members(rig, "Folder b"));

        // Tapping the folder row descends into b, and the same adapter now reports b's single
        // song.
        list.performItemClick(null, 0, 0);
        assertTrue(path(tab).endsWith("/emulated/0/a/b/"));
        assertEquals(1, rows.getCount());
        ((android.support.v4.view.ViewPager) host.findViewById(R.id.pager)).setCurrentItem(5);
        // Back is pressed with the pager on page 5; it must take the folder tab up to a/ and
        // restore three rows instead of finishing the activity.
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(path(tab).endsWith("/emulated/0/a/"));
        assertEquals(3, rows.getCount());
        assertTrue(!host.isFinishing());

        // set as ringtone: nothing without the write-settings grant, the song's own entry with it
        int song0 = LibrarySongs.tracks(rig.app).get(0).getTrackId();
        // Row 1 is Song 0, track 0 of the library, because the folder row sits above it.
        SongFileActionsTest.ringtoneThroughTheSettingsScreen(rig, host, list, 1);
        assertEquals(song0, ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(rig.app, RingtoneManager.TYPE_RINGTONE)));

        // with a search on, the menus act on the row shown
        tab.getView().findViewById(R.drawable.composer_icn_search).performClick();
        rig.idleFor(1500);
        ((EditText) tab.getView().findViewById(R.id.search_box)).setText("Song 1");
        list = SongsTabTest.awaitRows(rig, tab.getView(), 1);
        // Row 0 of the filtered list is Song 1, not folder b, so playing it shows that the menu
        // acts on the shown row.
        SongMenuTest.menu(list, 0, "Play");
        rig.idle();
        assertEquals("Song 1", rig.player().getCurrentSong().getTitle());
    }

    @Test
    public void aSearchShowingAFolderAndASongPlaysTheSongTapped() throws Exception {
        PlaybackRig rig = new PlaybackRig().startService();
        LibrarySongs library = new LibrarySongs(rig.app, 2);
        // Two library songs plus Ballad written into emulated/0/a/, then indexed again so that the
        // tab sees it.
        library.fixture.song("emulated/0/a/ballad.mp3", 15, "Ballad", "Artist", "Album", "Rock");
        library.fixture.index();
        FragmentsHostActivity host = Robolectric.buildActivity(FragmentsHostActivity.class).setup().get();
        FolderFragment tab = SongsTabTest.tab(host, FolderFragment.class);
        ListView list = enterFolderA(rig, tab);
        // folder a shows b, Ballad and Song 0; "b" shows folder b and Ballad, as many rows as a has songs
        tab.getView().findViewById(R.drawable.composer_icn_search).performClick();
        rig.idleFor(1500);
        ((EditText) tab.getView().findViewById(R.id.search_box)).setText("b");
        list = SongsTabTest.awaitRows(rig, tab.getView(), 2);
        assertEquals("Ballad", SongsTabTest.row(list, 1, R.id.Song));
        // Tapping filtered position 1 must resolve through the filtered rows to Ballad.
        list.performItemClick(list.getChildAt(1), 1, 0);
        rig.idle();
        assertEquals("Ballad", rig.player().getCurrentSong().getTitle());
    }
}
