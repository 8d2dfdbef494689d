/*
 * Checks the now-playing queue screen end to end: a rig starts the playback service with three
 * library tracks, the activity's recycler lists them, a row tap switches the song, the adapter's
 * onMove and onSwiped change the PlayListManager's list, and the save-as dialog writes the queue
 * as a MediaStore playlist. The titles helper reads the manager's list, so each assertion sees
 * what the adapter changed there, not only what the rows show. The order of steps matters: the
 * swipe acts on the list the move already reordered, and the saved playlist reflects both.
 */
package lorbelor.playmee.musicplayer.pro.playback;

import android.app.Dialog;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.LibrarySongs;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.ActivityNowPlaying;
import lorbelor.playmee.musicplayer.pro.adapters.NowPlayingAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QueueScreenTest {

    /**
     * Joins titles with commas and no separator before the first, e.g. a list holding Song 1, Song
     * 0, Song 2 gives "Song 1,Song 0,Song 2"; an empty list gives "".
     */
    private static String titles(PlayListManager manager) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < manager.getPlayList().size(); i++) {
            titles.append(i == 0 ? "" : ",").append(manager.getPlayList().get(i).getTitle());
        }
        return titles.toString();
    }

    @Test
    public void queueListsTheSongsTapPlaysDragReordersSwipeRemovesAndSaveAsMakesAPlaylist() throws Exception {
        PlaybackRig rig = new PlaybackRig().startService();
        new LibrarySongs(rig.app, 3);
        rig.songs.addAll(LibrarySongs.tracks(rig.app));
        PlayListManager manager = rig.manager();
        // The first track is started so the queue has a current song before the screen opens.
        rig.play(0);

        ActivityNowPlaying activity = Robolectric.buildActivity(ActivityNowPlaying.class).setup().get();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        // The recycler only creates row views once laid out, so it is measured and given a 320 by
        // 470 area; all three rows fit, which the child count checks.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 320, 470);
        assertEquals(3, recycler.getChildCount());
        // Row index 1 shows Song 1, so rows follow queue order starting at Song 0.
        assertEquals("Song 1", ((TextView) recycler.getChildAt(1).findViewById(R.id.Songs)).getText().toString());

        // Tapping the third row switches playback to Song 2, which shows only after the rig runs
        // its queued work.
        recycler.getChildAt(2).performClick();
        rig.idle();
        assertEquals("Song 2", rig.player().getCurrentSong().getTitle());

        NowPlayingAdapter adapter = (NowPlayingAdapter) recycler.getAdapter();
        // Moving position 0 to 1 swaps the first two entries: Song 0,Song 1,Song 2 becomes Song
        // 1,Song 0,Song 2.
        adapter.onMove(0, 1);
        assertEquals("Song 1,Song 0,Song 2", titles(manager));
        // The holder at position 0 now holds Song 1, so the swipe removes it and leaves Song
        // 0,Song 2.
        adapter.onSwiped(recycler.findViewHolderForAdapterPosition(0), 0);
        assertEquals("Song 0,Song 2", titles(manager));

        // The save_as button opens a dialog whose name field uses the same id; OK should close it
        // and create the playlist.
        activity.findViewById(R.id.save_as).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.save_as)).setText("Evening");
        dialog.findViewById(R.id.dBOK).performClick();
        assertTrue(!dialog.isShowing());
        Cursor playlists = rig.app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?",
                new String[]{"Evening"}, null);
        assertTrue(playlists.moveToFirst());
        // Members sorted by PLAY_ORDER: two entries match the queue after the swipe, and the first
        // is Song 0, rig.songs' first track.
        Cursor members = rig.app.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlists.getLong(0)),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        assertEquals(2, members.getCount());
        members.moveToFirst();
        assertEquals(rig.songs.get(0).getTrackId(), members.getInt(0));
    }
}
