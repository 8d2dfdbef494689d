/*
 * Exercises the tag editor dialog inside a Robolectric FragmentActivity backed by a media library
 * fixture and a web services fixture. Each test creates MP3 files, indexes them, reads the row
 * back as a MediaTrack through the content resolver, opens the dialog on it and presses its
 * buttons. It then checks the ID3v2 tags with mp3agic, the re-indexed library row, the track the
 * listener saved and the art path the artwork cache resolves. Helpers pump the main looper, and
 * waitFor polls a condition for results that arrive later, such as song identification.
 */
package lorbelor.playmee.musicplayer.pro.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import lorbelor.playmee.musicplayer.pro.MediaLibraryFixture;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.WebServicesFixture;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkCache;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tag editor: tags written into the file and the library, song identification, album art
 * picked from the gallery and reset.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTagsDialogTest {

    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private MediaLibraryFixture library;
    private WebServicesFixture web;
    /**
     * The track the dialog last reported through onTagsSaved; it is cleared before a check so a
     * stale value cannot satisfy it.
     */
    private MediaTrack saved;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        library = new MediaLibraryFixture(activity);
        web = new WebServicesFixture(activity);
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /**
     * Re-indexes the library, then looks up the row whose data column equals the file path and
     * turns it into a track. Calling it again after a save shows what the library now holds.
     * moveToFirst's result is not checked, so the file must already be indexed.
     */
    private MediaTrack indexed(File file) {
        library.index();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Audio.Media.DATA + "=?", new String[]{file.getPath()}, null);
        cursor.moveToFirst();
        MediaTrack track = MediaTrack.fromCursor(cursor);
        cursor.close();
        return track;
    }

    private EditTagsDialog open(MediaTrack track) {
        // setListener returns the dialog, so the chain yields the same instance. onTagsSaved
        // stores the track for later assertions, and cancel is ignored.
        EditTagsDialog dialog = new EditTagsDialog(track).setListener(new EditTagsDialog.EditTagsListener() {
            @Override
            public void onTagsSaved(MediaTrack song, String title, String artistName, String albumName) {
                saved = song;
            }

            @Override
            public void onCancelled() {
            }
        });
        // show only queues the fragment transaction; idling the looper commits it, so getDialog
        // has views to find.
        dialog.show(activity.getSupportFragmentManager(), null);
        idle();
        return dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls a condition every 10 ms for up to 20 s while draining the main looper. On timeout it
     * returns without an error, so the assertion that follows is what reports the failure.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Finds the song identification dialog among the activity's fragments, or returns null while
     * it has not been added yet.
     */
    private AudioFingerprintDialog fingerprintDialog() {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AudioFingerprintDialog) return (AudioFingerprintDialog) fragment;
        }
        return null;
    }

    /**
     * Replaces the text of the EditText with the given id inside the dialog's view.
     */
    private static void type(EditTagsDialog dialog, int id, String text) {
        ((EditText) dialog.getDialog().findViewById(id)).setText(text);
    }

    @Test
    public void okWritesTheChangedTagsIntoTheFileAndTheLibraryAndAnEmptyFieldKeepsItsTag() throws Exception {
        File file = library.song("a.mp3", 12, "Old Title", "Ann", "Blue", "Rock");
        EditTagsDialog dialog = open(indexed(file));
        // The title is changed, the al field is emptied and a year is given. The empty field must
        // leave the file's album tag as it was.
        type(dialog, R.id.ti, "New Title");
        type(dialog, R.id.al, "");
        type(dialog, R.id.year_input, "1999");
        dialog.getDialog().findViewById(R.id.dBOK).performClick();
        idle();

        // Tags are read back first from the file itself and then from a re-indexed library row, so
        // both stores are checked.
        ID3v2 tag = new Mp3File(file).getId3v2Tag();
        assertEquals("New Title", tag.getTitle());
        assertEquals("Blue", tag.getAlbum());
        assertEquals("Ann", tag.getArtist());
        assertEquals("1999", tag.getYear());
        MediaTrack row = indexed(file);
        assertEquals("New Title", row.getTitle());
        assertEquals("Blue", row.getAlbum());
        assertEquals("New Title", saved.getTitle());
        // A successful OK also dismisses the dialog.
        assertFalse(dialog.isAdded());

        // a track without an artist opens, and OK with nothing changed reports it saved
        MediaTrack noArtist = indexed(library.song("c.mp3", 12, "Song", "Ann", "Blue", "Rock"));
        // The artist is nulled on the in-memory track only, so opening the dialog must cope with a
        // missing artist.
        noArtist.setArtist(null);
        // Cleared so the next assertion proves that this second OK fired the callback.
        saved = null;
        EditTagsDialog second = open(noArtist);
        type(second, R.id.ar, "");
        second.getDialog().findViewById(R.id.dBOK).performClick();
        idle();
        assertEquals("Song", saved.getTitle());
        assertFalse(second.isAdded());
    }

    @Test
    public void anOpenDialogClosesWhenTheScreenIsRecreated() throws Exception {
        // recreate destroys the activity and builds a new one; the loop checks that the new
        // activity's fragment manager holds no tag editor.
        open(indexed(library.song("d.mp3", 12, "Song", "Ann", "Blue", "Rock")));
        controller.recreate();
        idle();
        for (android.support.v4.app.Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof EditTagsDialog);
        }
    }

    @Test
    public void anIdentifiedSongConfirmedWithOkGetsItsTagsAndAnUnknownOneSaysItFailed() throws Exception {
        // The web fixture's data folder gets a tune carrying the expected title, artist and album,
        // and the library gets a file with other tags. Identification should report the former's
        // tags.
        WebServicesFixture.tune(new File(web.data, "tracks/known.mp3"), 1, "Morning Tune", "The Band", "First Light");
        File file = WebServicesFixture.tune(new File(library.getRoot(), "track01.mp3"), 1, "track01", "Ann", "Blue");
        final EditTagsDialog dialog = open(indexed(file));
        dialog.getDialog().findViewById(R.id.identify_song).performClick();
        // The identification result arrives later, so the test polls until its dialog has been
        // added.
        waitFor(() -> fingerprintDialog() != null);
        AudioFingerprintDialog found = fingerprintDialog();
        assertEquals("Morning Tune", ((TextView) found.getDialog().findViewById(R.id.ti)).getText().toString());
        assertEquals("First Light", ((TextView) found.getDialog().findViewById(R.id.al)).getText().toString());
        assertEquals("The Band", ((TextView) found.getDialog().findViewById(R.id.ar)).getText().toString());
        // OK in the result dialog writes the found tags into the file, checked here as title,
        // album and artist.
        found.getDialog().findViewById(R.id.dBOK).performClick();
        idle();
        ID3v2 tag = new Mp3File(file).getId3v2Tag();
        assertEquals(Arrays.asList("Morning Tune", "First Light", "The Band"),
                Arrays.asList(tag.getTitle(), tag.getAlbum(), tag.getArtist()));

        File unknown = WebServicesFixture.tune(new File(library.getRoot(), "track02.mp3"), 2, "track02", "Ann", "Blue");
        EditTagsDialog second = open(indexed(unknown));
        // The activity is paused and resumed while the second dialog is open, and identification
        // must still report back afterwards.
        controller.pause().resume();
        second.getDialog().findViewById(R.id.identify_song).performClick();
        // The failure appears in a plain dialog, found through Robolectric's latest-dialog record
        // by its msg view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.msg) != null);
        assertEquals("Failed to identify song.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.msg)).getText().toString());
        // A failed identification leaves the file's title tag unchanged.
        assertEquals("track02", new Mp3File(unknown).getId3v2Tag().getTitle());
    }

    @Test
    public void aGalleryImageBecomesTheAlbumArtAndResetGoesBackToTheDefault() throws Exception {
        File file = library.song("b.mp3", 12, "Song", "Ann", "Blue", "Rock");
        MediaTrack track = indexed(file);
        File picked = WebServicesFixture.png(new File(activity.getCacheDir(), "picked.png"), 8, 0x3366CC);
        EditTagsDialog dialog = open(track);
        // Choosing the gallery source starts an activity for a result. The test answers it
        // directly through onActivityResult with request code 1111 and the picked file's URI.
        dialog.onSourceSelected(R.id.gallery);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        dialog.onActivityResult(1111, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The art is stored when OK is pressed, and the stored file's bytes must equal those of
        // the picked image.
        dialog.getDialog().findViewById(R.id.dBOK).performClick();
        idle();

        String art = ArtworkCache.getInstance(activity).getAlbumArt(activity, track);
        assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(art).toPath())));
        assertNotNull(saved);

        EditTagsDialog again = open(track);
        // Reset removes the stored art at once, without OK, and the artwork view stays visible.
        again.getDialog().findViewById(R.id.reset_art_work).performClick();
        assertFalse(new File(ArtworkCache.getInstance(activity).getAlbumArt(activity, track)).exists());
        assertEquals(View.VISIBLE, again.getDialog().findViewById(R.id.artwork_view).getVisibility());
    }
}
