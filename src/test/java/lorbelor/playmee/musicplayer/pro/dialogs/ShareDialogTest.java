/*
 * Checks that the share dialog's song row starts an activity whose stream extra is a content URI
 * with read permission granted, and that reading that URI through the content resolver returns the
 * song file's bytes.
 */
package lorbelor.playmee.musicplayer.pro.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Test
    public void theSongRowSendsTheFileAsAContentUriTheOtherAppMayRead() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File file = new File(activity.getCacheDir(), "music/song.mp3");
        file.getParentFile().mkdirs();
        // Three known bytes, so reading them back below proves the URI points at this very file.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        MediaTrack track = new MediaTrack();
        track.setPath(file.getPath());

        new ShareDialog(track).show(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_song).performClick();

        // Robolectric records the started intent instead of launching it, so its extras and flags
        // can be inspected.
        Intent send = shadowOf(activity).getNextStartedActivity();
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            byte[] read = new byte[3];
            // A single read must return all three bytes.
            assertEquals(3, in.read(read));
            assertArrayEquals(new byte[]{1, 2, 3}, read);
        }
    }
}
