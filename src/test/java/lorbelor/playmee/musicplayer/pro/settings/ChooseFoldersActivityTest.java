/*
 * Builds a media library with one song under Rock and one under Jazz, then drives
 * ChooseFoldersActivity: with the filter off, add shows a toast and starts nothing; with the
 * switch on, add opens DirectoryChooserActivity for a result. Results are fed back by hand through
 * receiveResult: the chooser's own result, two results with code 1 and a cancel. The back key
 * stores the remaining folders in AppPrefs, and the album query then returns albums only from
 * those folders.
 */
package lorbelor.playmee.musicplayer.pro.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import lorbelor.playmee.musicplayer.pro.MediaLibraryFixture;
import lorbelor.playmee.musicplayer.pro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The folder filter: off, adding shows the alert; on, folders come from the directory chooser, a swipe
 * removes one, and the lists then hold only songs inside the folders kept.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseFoldersActivityTest {

    @Test
    public void foldersChosenAndSwipedFilterTheLists() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaLibraryFixture library = new MediaLibraryFixture(context);
        // getParentFile gives the song's folder, whose path is used as a chosen folder.
        File rock = library.song("Rock/one.mp3", 5, "One", "Ann", "Blue", null).getParentFile();
        File jazz = library.song("Jazz/two.mp3", 5, "Two", "Bob", "Night", null).getParentFile();
        library.index();
        ChooseFoldersActivity activity = Robolectric.setupActivity(ChooseFoldersActivity.class);
        ShadowActivity screen = shadowOf(activity);

        activity.findViewById(R.id.add_new_folder).performClick();
        // No started activity shows the chooser is not opened while the filter is off.
        assertNull(screen.getNextStartedActivity());
        // The toast uses a custom view, read here as a TextView.
        TextView alert = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("Please enable folders filter first.", alert.getText().toString());

        activity.findViewById(R.id.enable_switch).performClick();
        assertTrue(AppPrefs.isFolderFilterOn(context));
        activity.findViewById(R.id.add_new_folder).performClick();
        ShadowActivity.IntentForResult request = screen.getNextStartedActivityForResult();
        assertEquals(DirectoryChooserActivity.class.getName(), request.intent.getComponent().getClassName());
        // the library's chooser, opened at the storage root, confirms its folder
        DirectoryChooserActivity chooser = Robolectric.buildActivity(DirectoryChooserActivity.class, request.intent).setup().get();
        chooser.findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        assertEquals(DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED, shadowOf(chooser).getResultCode());
        Intent chosen = shadowOf(chooser).getResultIntent();
        // Every result is delivered against the same request intent.
        screen.receiveResult(request.intent, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED, chosen);
        screen.receiveResult(request.intent, 1, new Intent().putExtra("selected_dir", rock.getPath()));
        // A cancel with null data must add no row; the count of three below, from four results,
        // shows it was ignored.
        screen.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        screen.receiveResult(request.intent, 1, new Intent().putExtra("selected_dir", jazz.getPath()));

        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 320, 470);
        // Three rows: the chooser's folder, Rock and Jazz, in the order received.
        assertEquals(3, recycler.getAdapter().getItemCount());
        // swipe the first row (the storage root) away
        ((FolderAdapter) recycler.getAdapter()).onSwiped(recycler.findViewHolderForAdapterPosition(0), 0);
        // Back finishes the screen and keeps the remaining folders in order, Rock then Jazz.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(rock.getPath(), jazz.getPath()), AppPrefs.getSelectedFolders(context));
        // Both kept folders give both albums, Blue and Night; Rock alone gives only Blue.
        assertEquals(Arrays.asList("Blue", "Night"), albumNames(context, AppPrefs.getSelectedFolders(context)));
        assertEquals(Arrays.asList("Blue"), albumNames(context, Arrays.asList(rock.getPath())));
        // The chooser's result held a real, non-empty path, so the swiped first row was a genuine
        // entry.
        assertFalse(chosen.getStringExtra("selected_dir").isEmpty());
    }

    private static List<String> albumNames(Context context, List<String> folders) throws Exception {
        return MediaLibraryFixture.albumNames(context, 0, folders);
    }
}
