/*
 * Tests the media scan screen and its scanner. songOnStorage places fixture MP3 files under
 * external storage, and libraryTitles reads back, sorted, the titles the media library now holds.
 * One test runs the whole scan from the screen's start button to the success icon. The other
 * drives the scanner directly, with a listener whose completion count it records.
 */
package lorbelor.playmee.musicplayer.pro.mediascan;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lorbelor.playmee.musicplayer.pro.MediaLibraryFixture;
import lorbelor.playmee.musicplayer.pro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media scan: storage walked for MP3 files, each handed to the system scanner (the media library
 * stand-in), Cancel stopping after the current file.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaScanTest {

    private Context context;
    private MediaLibraryFixture library;
    private File storage;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        library = new MediaLibraryFixture(context);
        // Every fixture file goes under this directory, so paths in the tests are relative to
        // external storage.
        storage = Environment.getExternalStorageDirectory();
    }

    /**
     * The fixture builds the MP3 file elsewhere and it is moved to path; the assertion fails if
     * the move does not succeed. Missing parent folders are created first.
     */
    private File songOnStorage(String path, String title) throws Exception {
        File target = new File(storage, path);
        target.getParentFile().mkdirs();
        assertTrue(library.song(title + ".mp3", 5, title, "Ann", "Blue", null).renameTo(target));
        return target;
    }

    /**
     * Titles come back ordered by TITLE, so the assertions can compare exact lists.
     */
    private List<String> libraryTitles() {
        List<String> titles = new ArrayList<>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE}, null, null, MediaStore.Audio.Media.TITLE);
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    @Test
    public void scanFindsNewFilesSkippingAppDataAndCompletes() throws Exception {
        songOnStorage("Music/One.mp3", "One");
        songOnStorage("Download/sub/Two.mp3", "Two");
        // Files under Android/data and Android/obb must be left out, so of the four files only One
        // and Two count.
        songOnStorage("Android/data/some.app/Hidden.mp3", "Hidden");
        songOnStorage("Android/obb/some.app/Obb.mp3", "Obb");
        MediaScanActivity activity = Robolectric.setupActivity(MediaScanActivity.class);

        activity.findViewById(R.id.start_button).performClick();
        View successIcon = activity.findViewById(R.id.success_icon);
        long end = System.currentTimeMillis() + 10000;
        // The scan completes asynchronously; the loop polls for up to 10 s, sleeping 5 ms and
        // idling the main looper, until the success icon shows.
        while (successIcon.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Scan Complete", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // "Total Scanned 2" counts only the two files outside the Android app folders.
        assertTrue(((TextView) activity.findViewById(R.id.sub_title)).getText().toString().startsWith("Total Scanned 2"));
        assertEquals(Arrays.asList("One", "Two"), libraryTitles());
        // Tapping the success icon goes back to MainActivity in the login package.
        successIcon.performClick();
        assertEquals("lorbelor.playmee.musicplayer.pro.login.MainActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelStopsAfterTheCurrentFile() throws Exception {
        List<String> paths = Arrays.asList(songOnStorage("a/One.mp3", "One").getPath(),
                songOnStorage("a/Two.mp3", "Two").getPath(), songOnStorage("a/Three.mp3", "Three").getPath());
        // Holds the total from onScanComplete, which the listener sets from the scan's callback;
        // await then returns it.
        final AtomicReference<Integer> scanned = new AtomicReference<>();
        MediaScannerWrapper scanner = new MediaScannerWrapper(context, paths, new MediaScannerWrapper.ScanListener() {
            public void onFileScanned(int count, int total, String path) { }
            public void onScanComplete(int totalFilesScanned) { scanned.set(totalFilesScanned); }
            public void onFileStarted(String path) { }
        });
        // Cancel is called before start, yet one file is still scanned: the scan stops after the
        // file in progress, so the total is 1 and only One reaches the library.
        scanner.cancel();
        scanner.start();

        assertEquals(1, (int) MediaLibraryFixture.await(scanned));
        assertEquals(Arrays.asList("One"), libraryTitles());
    }
}
