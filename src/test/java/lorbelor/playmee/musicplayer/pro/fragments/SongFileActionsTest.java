/*
 * Tests of the song menu's file actions in the all-songs tab: editing tags through EditTagsDialog,
 * setting a ringtone through the write-settings screen, and deleting a file, including one on a
 * removable card, where the app first asks for a document tree. The write-settings grant is driven
 * through the shadowed AppOpsManager. ringtoneThroughTheSettingsScreen is also called from
 * FoldersTabTest, so its two rounds, refused then granted, are shared by both. Each test starts
 * the playback rig and the library before the host, then waits for rows before opening any menu.
 */
package lorbelor.playmee.musicplayer.pro.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.FragmentsHostActivity;
import lorbelor.playmee.musicplayer.pro.LibrarySongs;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.dialogs.EditTagsDialog;
import lorbelor.playmee.musicplayer.pro.playback.PlaybackRig;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SongFileActionsTest {

    /** What the system's write-settings screen grants or refuses. */
    static void writeSettings(PlaybackRig rig, int mode) {
        // Sets the write-settings app-op for this app's uid and package; MODE_ERRORED refuses and
        // MODE_ALLOWED grants.
        shadowOf((AppOpsManager) rig.app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), rig.app.getPackageName(), mode);
    }

    /**
     * Sets the row's song as ringtone through the write-settings screen: back from it without the
     * grant nothing is written; the second time it is granted there.
     */
    static void ringtoneThroughTheSettingsScreen(PlaybackRig rig, Activity host, ListView list, int row) throws Exception {
        writeSettings(rig, AppOpsManager.MODE_ERRORED);
        SongMenuTest.menu(list, row, "Set as ringtone");
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The result is RESULT_CANCELED both times, so what decides the outcome is the op mode
        // when the result comes back, not the result code.
        shadowOf(host).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(rig.app, RingtoneManager.TYPE_RINGTONE));
        SongMenuTest.menu(list, row, "Set as ringtone");
        settings = shadowOf(host).getNextStartedActivity();
        // The grant is set after the screen has opened and before the result arrives, as if given
        // on that screen; callers check the ringtone afterwards.
        writeSettings(rig, AppOpsManager.MODE_ALLOWED);
        shadowOf(host).receiveResult(settings, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void editTagsRingtoneAndDelete() throws Exception {
        PlaybackRig rig = new PlaybackRig().startService();
        new LibrarySongs(rig.app, 3);
        // Write-storage permission is granted before the host starts, for the tag edit and the
        // delete below.
        shadowOf(rig.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentsHostActivity host = Robolectric.buildActivity(FragmentsHostActivity.class).setup().get();
        AllSongsFragment tab = SongsTabTest.tab(host, AllSongsFragment.class);
        ListView list = SongsTabTest.awaitRows(rig, tab.getView(), 3);

        // the tag editor gets the song with its genre, its path untouched
        SongMenuTest.menu(list, 0, "Edit tags");
        rig.idle();
        EditTagsDialog editor = null;
        // The editor is looked up among the host's fragments; if several matched, the last one
        // would be kept.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof EditTagsDialog) {
                editor = (EditTagsDialog) f;
            }
        }
        assertNotNull(editor);
        assertEquals("Rock", ((EditText) editor.getView().findViewById(R.id.genre_input)).getText().toString());
        ((EditText) editor.getView().findViewById(R.id.ti)).setText("Song 0 live");
        editor.getView().findViewById(R.id.dBOK).performClick();
        // Polls for at most 10 s, reading the rows again on each pass, until row 0 shows the new
        // title.
        long end = System.currentTimeMillis() + 10000;
        while (!"Song 0 live".equals(SongsTabTest.row(SongsTabTest.awaitRows(rig, tab.getView(), 3), 0, R.id.Song))
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            rig.idle();
        }
        assertEquals("Song 0 live", SongsTabTest.row(list, 0, R.id.Song));

        // granted on the settings screen, the song's own entry (same id) becomes the ringtone
        int song1 = LibrarySongs.tracks(rig.app).get(1).getTrackId();
        // No folder rows sit above the songs in this tab, so row 1 is track 1.
        ringtoneThroughTheSettingsScreen(rig, host, list, 1);
        assertEquals(song1, ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(rig.app, RingtoneManager.TYPE_RINGTONE)));

        // The path is read before the delete, while the track is still in the library.
        File song2 = new File(LibrarySongs.tracks(rig.app).get(2).getPath());
        SongMenuTest.menu(list, 2, "Delete");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Row 2 is Song 2, and the confirm dialog names it.
        assertEquals("Delete Song 2?", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        confirm.findViewById(R.id.dBOK).performClick();
        assertFalse(song2.exists());
        SongsTabTest.awaitRows(rig, tab.getView(), 2);
        // with nothing playing the header counts the songs listed now
        assertEquals("2", ((TextView) tab.getView().findViewById(R.id.header_subtitle_label)).getText().toString());
    }

    @Test
    public void deletingOnARemovableCardAsksForTheCardFirst() throws Exception {
        PlaybackRig rig = new PlaybackRig().startService();
        LibrarySongs library = new LibrarySongs(rig.app, 1);
        // One library song plus a song on the card under sdcard1 with no genre, indexed again.
        File card = library.fixture.song("sdcard1/Music/card.mp3", 20, "Card song", "Artist", "Album", null);
        library.fixture.index();
        FragmentsHostActivity host = Robolectric.buildActivity(FragmentsHostActivity.class).setup().get();
        AllSongsFragment tab = SongsTabTest.tab(host, AllSongsFragment.class);
        ListView list = SongsTabTest.awaitRows(rig, tab.getView(), 2);

        // Row 0 is the card song, as the later confirm title shows, so deleting it first asks for
        // the card.
        SongMenuTest.menu(list, 0, "Delete");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(rig.app.getString(R.string.select_sdcard),
                ((TextView) ask.findViewById(R.id.title)).getText().toString());
        // Confirming opens the system's document-tree picker.
        ask.findViewById(R.id.dBOK).performClick();
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/1234-5678%3A");
        // The picked tree Uri is stored as returned, and the usual delete confirm follows.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), AppPrefs.getSdcardTreeUri(rig.app));

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete Card song?", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        // Confirming removes the file, and the tab drops to one row.
        confirm.findViewById(R.id.dBOK).performClick();
        assertFalse(card.exists());
        SongsTabTest.awaitRows(rig, tab.getView(), 1);
    }
}
