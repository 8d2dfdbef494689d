/*
 * Exercises the all-songs tab's ray menu: search, sort, multi-select, shuffle, and the duration
 * filter taken from preferences. rows waits until the list has the expected row count and the
 * expected first title, and ray taps one menu icon. The single test runs these in order on one
 * list, so each step starts from the sort order and queue that the earlier steps left.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import lorbelor.playmee.musicplayer.pro.FragmentsHostActivity;
import lorbelor.playmee.musicplayer.pro.LibrarySongs;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.playback.PlaybackRig;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SongsRayMenuTest {

    /**
     * Waits at most 10 s, first for count rows and then for row 0 to read first. Each pass calls
     * awaitRows again so the list is measured and laid out anew, and getChildAt(0) reflects the
     * latest data. Fails if the title never appears.
     */
    private static ListView rows(PlaybackRig rig, View root, int count, String first) throws InterruptedException {
        ListView list = SongsTabTest.awaitRows(rig, root, count);
        long end = System.currentTimeMillis() + 10000;
        while (!first.equals(SongsTabTest.row(list, 0, R.id.Song)) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            rig.idle();
            SongsTabTest.awaitRows(rig, root, count);
        }
        assertEquals(first, SongsTabTest.row(list, 0, R.id.Song));
        return list;
    }

    /**
     * Looks the button up by its drawable resource id, so each ray item must be findable under its
     * icon's id; the rig then idles 1500 ms before the caller checks.
     */
    private static void ray(PlaybackRig rig, View root, int icon) {
        root.findViewById(icon).performClick();
        rig.idleFor(1500);
    }

    @Test
    public void searchSortMultiSelectShuffleAndTheDurationFilter() throws Exception {
        PlaybackRig rig = new PlaybackRig().startService();
        new LibrarySongs(rig.app, 3);
        FragmentsHostActivity host = Robolectric.buildActivity(FragmentsHostActivity.class).setup().get();
        View root = SongsTabTest.tab(host, AllSongsFragment.class).getView();
        ListView list = SongsTabTest.awaitRows(rig, root, 3);

        // search: the list narrows, a tap plays the song shown, back clears the search
        ray(rig, root, R.drawable.composer_icn_search);
        assertEquals(View.VISIBLE, root.findViewById(R.id.raySearchContainer).getVisibility());
        ((EditText) root.findViewById(R.id.search_box)).setText("artist 2");
        // "artist 2" narrows the three rows to Song 2, although the rows show "Artist 2", so the
        // search ignores case and matches artist names.
        list = rows(rig, root, 1, "Song 2");
        list.performItemClick(list.getChildAt(0), 0, 0);
        rig.idle();
        assertEquals("Song 2", rig.player().getCurrentSong().getTitle());
        // Back must close the search box and bring all three rows back, with Song 0 first again.
        host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        rig.idleFor(1500);
        assertEquals(View.GONE, root.findViewById(R.id.raySearchContainer).getVisibility());
        rows(rig, root, 3, "Song 0");

        // sort: descending titles
        ray(rig, root, R.drawable.composer_button_sort);
        Dialog sort = ShadowDialog.getLatestDialog();
        ((CheckBox) sort.findViewById(R.id.checkBox2)).setChecked(true);
        sort.findViewById(R.id.dBSOK).performClick();
        // With the second checkbox ticked the titles run in descending order, so Song 2 heads the
        // list.
        list = rows(rig, root, 3, "Song 2");

        // multi-select: two songs played as the queue
        ray(rig, root, R.drawable.composer_button_multiselect);
        assertEquals(View.VISIBLE, root.findViewById(R.id.raySecondLayerContainer).getVisibility());
        // In descending order, rows 0 and 2 are Song 2 and Song 0; playing them makes a queue of
        // exactly two.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 0);
        root.findViewById(R.id.bRPlay).performClick();
        rig.idleFor(1500);
        assertEquals(2, rig.manager().getPlayList().size());
        assertTrue(rig.player().isPlaying());
        // After the selection is played, the list is back in single-choice mode.
        assertEquals(ListView.CHOICE_MODE_SINGLE, list.getChoiceMode());

        // Shuffle queues all three library songs, not just the two played before, and turns
        // shuffle mode on.
        ray(rig, root, R.drawable.composer_button_shuffle);
        assertEquals(3, rig.manager().getPlayList().size());
        assertTrue(rig.manager().isShuffleMode());

        // songs shorter than the duration filter leave the list
        AppPrefs.setDurationFilter(rig.app, 11500);
        // Song 1 is 00:11, below 11500 ms, so it goes; only Song 2 is long enough to remain.
        rows(rig, root, 1, "Song 2");
    }
}
