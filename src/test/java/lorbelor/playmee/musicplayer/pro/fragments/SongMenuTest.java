/*
 * Drives the song list's long-press menu in the all-songs tab and checks what each entry does to
 * playback, playlists and sharing. menu opens the popup for one row, checks where it sits and
 * clicks an entry; find locates that entry by its text. members counts a playlist's songs through
 * the media store. The test runs the entries one after another on one list of three library songs,
 * so each step sees the queue and playlists left by the steps before it.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.FragmentsHostActivity;
import lorbelor.playmee.musicplayer.pro.LibrarySongs;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.playback.PlaybackRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {

    /** Long-presses the row and taps the menu entry with that label. */
    static void menu(ListView list, int position, String label) {
        // Runs the main looper's pending work first, so the list's rows and listeners are in place
        // before the long press.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Calls the long-click listener directly with the row's visible child. The position is
        // therefore both the adapter index and the child index, which holds only while the list is
        // scrolled to the top.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        // The menu is the newest popup window the application has shown; its content view is
        // searched for the entry below.
        View content = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the menu shows on the screen, next to the row, with its arrow
        int[] rowOnScreen = new int[2];
        list.getChildAt(position).getLocationOnScreen(rowOnScreen);
        // The popup's window y must not lie below the row's bottom edge, rowOnScreen[1] plus the
        // row height.
        int y = ((android.view.WindowManager.LayoutParams) content.getRootView().getLayoutParams()).y;
        assertTrue(y <= rowOnScreen[1] + list.getChildAt(position).getHeight());
        // At least one of the up and down arrows must be visible.
        assertTrue(content.findViewById(R.id.arrow_up).getVisibility() == View.VISIBLE
                || content.findViewById(R.id.arrow_down).getVisibility() == View.VISIBLE);
        // A missing label makes find return null, and the assertion names the label that was not
        // found.
        View item = find(content, label);
        assertNotNull("menu entry " + label, item);
        ((View) item.getParent()).performClick();
    }

    /**
     * Walks the view tree depth-first and returns the first TextView whose whole text equals text
     * exactly. Returns null if no view matches, including on an empty tree.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns -1 when no playlist has that name, otherwise the member count of the first matching
     * playlist. Both cursors close on return through try-with-resources.
     */
    static int members(PlaybackRig rig, String playlist) {
        try (Cursor c = rig.app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?",
                new String[]{playlist}, null)) {
            if (!c.moveToFirst()) {
                return -1;
            }
            try (Cursor m = rig.app.getContentResolver().query(
                    MediaStore.Audio.Playlists.Members.getContentUri("external", c.getLong(0)),
                    null, null, null, null)) {
                return m.getCount();
            }
        }
    }

    /**
     * Opens the row's "Create playlist" entry, types the name into the newest dialog and confirms
     * with OK. A name that already exists raises a further dialog, which this helper leaves open.
     */
    static void createPlaylist(ListView list, int position, String name) {
        menu(list, position, "Create playlist");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.save_as)).setText(name);
        dialog.findViewById(R.id.dBOK).performClick();
    }

    @Test
    public void playNextAddCreateOverwriteAndSend() throws Exception {
        // Starts the playback service, adds three songs to the library and opens the host, then
        // waits for the all-songs list to show all three rows.
        PlaybackRig rig = new PlaybackRig().startService();
        new LibrarySongs(rig.app, 3);
        FragmentsHostActivity host = Robolectric.buildActivity(FragmentsHostActivity.class).setup().get();
        ListView list = SongsTabTest.awaitRows(rig, SongsTabTest.tab(host, AllSongsFragment.class).getView(), 3);

        menu(list, 0, "Play");
        rig.idle();
        assertEquals("Song 0", rig.player().getCurrentSong().getTitle());
        // "Play next" leaves Song 0 playing at queue index 0 and puts Song 2 straight after it, at
        // index 1.
        menu(list, 2, "Play next");
        assertEquals("Song 2", rig.manager().getPlayList().get(1).getTitle());

        createPlaylist(list, 0, "Mix");
        assertEquals(1, members(rig, "Mix"));
        // The same name a second time brings up an overwrite prompt whose title includes the name.
        // Confirming it leaves the playlist with one song, not two.
        createPlaylist(list, 1, "Mix");
        Dialog overwrite = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) overwrite.findViewById(R.id.title)).getText().toString().contains("Mix"));
        overwrite.findViewById(R.id.dBOK).performClick();
        assertEquals(1, members(rig, "Mix"));

        // Adding Song 2 to the existing playlist through the chooser dialog takes the count from 1
        // to 2.
        menu(list, 2, "Add to playlist");
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView entries = (ListView) chooser.findViewById(R.id.listView1);
        // The chooser fills its list asynchronously: poll for up to 10 s, sleeping 5 ms and idling
        // the rig each time, until an adapter is set.
        long end = System.currentTimeMillis() + 10000;
        while (entries.getAdapter() == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            rig.idle();
        }
        // Builds each chooser row to read its label; if several rows read "Mix", the last one
        // wins.
        int mix = -1;
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            View row = entries.getAdapter().getView(i, null, entries);
            if ("Mix".equals(((TextView) row.findViewById(R.id.textview)).getText().toString())) {
                mix = i;
            }
        }
        entries.performItemClick(null, mix, 0);
        assertEquals(2, members(rig, "Mix"));

        // "Send" for row 1 must start a share of song1.mp3 as a content URI, with read permission
        // granted to the receiver.
        menu(list, 1, "Send");
        Intent send = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("song1.mp3"));
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
