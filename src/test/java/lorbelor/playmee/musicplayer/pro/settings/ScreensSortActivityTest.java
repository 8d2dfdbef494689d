/*
 * Drives ScreensSortActivity's six tab rows through its SortAdapter: a touch on a row's drag
 * handle, onMove calls and a click on a row's selected box, then the back key. A changed order
 * brings up a dialog whose OK restarts MainActivity with a cleared task; the test then starts the
 * playback rig and builds FragmentsHostActivity, whose pager titles must follow the new order and
 * leave out the hidden tab. An unchanged order closes without the dialog, and a damaged
 * fragments_sort.json gives the six default screens.
 */
package lorbelor.playmee.musicplayer.pro.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import lorbelor.playmee.musicplayer.pro.FragmentsHostActivity;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.playback.PlaybackRig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tab order: rows dragged by their handle and hidden by their box, the restart prompt on leaving, and
 * the tab host built in the new order after the restart.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensSortActivityTest {

    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    /**
     * Measures and lays out on every call so view holders exist for the current positions,
     * including after rows have moved.
     */
    private static RecyclerView recycler(ScreensSortActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 320, 470);
        return recycler;
    }

    @Test
    public void draggedAndHiddenTabsShowAfterRestart() {
        ScreensSortActivity activity = Robolectric.setupActivity(ScreensSortActivity.class);
        RecyclerView recycler = recycler(activity);
        SortAdapter adapter = (SortAdapter) recycler.getAdapter();
        // default order: Genres, Playlists, Songs, Albums, Artists, Folders; Folders' handle starts a drag
        RecyclerView.ViewHolder folders = recycler.findViewHolderForAdapterPosition(5);
        // A down event on the handle must be consumed, which dispatchTouchEvent reports as true.
        assertTrue(folders.itemView.findViewById(R.id.drag_handle)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        // Five single-step moves carry Folders from position 5 to 0, giving Folders, Genres,
        // Playlists, Songs, Albums, Artists.
        for (int position = 5; position > 0; position--) {
            adapter.onMove(position, position - 1);
        }
        // After the moves position 2 holds Playlists; clicking its box hides it, so it is missing
        // from the titles below.
        recycler(activity).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.selected).performClick();

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.dBOK).performClick();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("lorbelor.playmee.musicplayer.pro.login.MainActivity", restart.getComponent().getClassName());
        // The restart intent must have FLAG_ACTIVITY_CLEAR_TASK set, checked by bitmask.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        new PlaybackRig().startService();
        FragmentsHostActivity host = Robolectric.setupActivity(FragmentsHostActivity.class);
        PagerAdapter tabs = ((ViewPager) host.findViewById(R.id.pager)).getAdapter();
        String titles = "";
        // Each title is followed by a semicolon, so the expected string ends with one.
        for (int i = 0; i < tabs.getCount(); i++) {
            titles += tabs.getPageTitle(i) + ";";
        }
        assertEquals("Folders;Genres;Songs;Albums;Artists;", titles);
    }

    @Test
    public void unchangedOrderClosesWithoutPrompt() {
        ScreensSortActivity activity = Robolectric.setupActivity(ScreensSortActivity.class);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
        // With no moves or clicks the adapter reports no change, matching the missing dialog.
        assertFalse(((SortAdapter) recycler(activity).getAdapter()).isChanged());
    }

    @Test
    public void aDamagedScreensFileGivesTheDefaultScreensOnce() throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication()
                .openFileOutput("fragments_sort.json", Context.MODE_PRIVATE)) {
            // The file holds one valid Songs entry and one empty object; the screen then lists all
            // six default screens instead of the single entry.
            out.write("[{\"KEY_NAME\":\"Songs\",\"KEY_SELECTED\":true,\"KEY_DEFAULT\":true,\"KEY_ID\":1},{}]".getBytes());
        }
        ScreensSortActivity activity = Robolectric.setupActivity(ScreensSortActivity.class);
        assertEquals(6, recycler(activity).getAdapter().getItemCount());
    }
}
