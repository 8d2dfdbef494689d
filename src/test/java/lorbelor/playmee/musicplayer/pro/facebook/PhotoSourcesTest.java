/*
 * Drives photo-based album art end to end under Robolectric. A host activity opens the tag editor
 * for a song whose path has no file and picks a photo source. The test then follows each activity
 * the app starts by building it with the recorded intent. Sign-in screens run until they finish,
 * and the grid screen they start is built and waited on until two photos load. It is laid out at a
 * fixed size so item views exist to tap. A tap should finish the grid and leave the tapped image,
 * served from the web fixture's data folder, as the song's stored art.
 */
package lorbelor.playmee.musicplayer.pro.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.WebServicesFixture;
import lorbelor.playmee.musicplayer.pro.activities.FacebookLoginActivity;
import lorbelor.playmee.musicplayer.pro.activities.InstagramLoginActivity;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkCache;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.dialogs.EditTagsDialog;
import lorbelor.playmee.musicplayer.pro.instagram.InstagramPhotos;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Album art picked from the user's Facebook and Instagram photos: sign-in, the photo grid, a tap
 * that downloads the photo as the song's art.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSourcesTest {

    private FragmentActivity host;
    private WebServicesFixture web;
    private MediaTrack song;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        web = new WebServicesFixture(host);
        song = new MediaTrack();
        song.setTitle("Song");
        song.setArtist("Ann");
        // A new album name each run keeps art stored earlier under the same album-artist key from
        // being found instead.
        song.setAlbum("Photos " + System.nanoTime());
        song.setPath(new File(host.getCacheDir(), "none.mp3").getPath());
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /**
     * Polls for up to 20 s, draining the main looper between checks. A timeout is silent and
     * leaves the failure to the next assertion.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Picks the source in the tag editor, then follows the screens it opens up to the photo grid. */
    private Activity photos(int source, Class<? extends Activity> first) throws Exception {
        EditTagsDialog dialog = new EditTagsDialog(song);
        dialog.show(host.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The source id decides which screen the tag editor starts, and its class must be the one
        // the test names.
        dialog.onSourceSelected(source);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(first.getName(), next.getComponent().getClassName());
        // Unless the first screen is already the photo grid, it is treated as sign-in: it is built
        // with the intent and awaited until it finishes, and the activity it started is taken
        // next.
        if (first != InstagramPhotos.class) {
            Activity signIn = Robolectric.buildActivity(first, next).setup().get();
            waitFor(() -> signIn.isFinishing());
            next = shadowOf(signIn).getNextStartedActivity();
        }
        // The grid's class is read from the intent's component name, so the test builds whichever
        // screen sign-in started.
        Activity grid = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        // Both fixture photos must be in the adapter before layout.
        waitFor(() -> recycler.getAdapter().getItemCount() == 2);
        // An explicit measure and layout at 320 by 470 creates view holders for the visible
        // positions. Without them, findViewHolderForAdapterPosition returns null and tap fails.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 320, 470);
        return grid;
    }

    /**
     * Clicks the item view at an adapter position. That position must already be laid out, which
     * photos ensures for the visible items.
     */
    private void tap(Activity grid, int position) {
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Reads the file the cache now resolves as the song's album art, and throws if no file exists
     * at that path.
     */
    private byte[] art() throws Exception {
        return Files.readAllBytes(new File(ArtworkCache.getInstance(host).getAlbumArt(host, song)).toPath());
    }

    @Test
    public void aFacebookPhotoBecomesTheAlbumArtAfterSignIn() throws Exception {
        // Two photos with different colours are written. The test expects the grid to list
        // city.png at position 1, and the byte comparison proves that this photo was stored.
        WebServicesFixture.png(new File(web.data, "facebook/beach.png"), 16, 0xFFCC00);
        File wanted = WebServicesFixture.png(new File(web.data, "facebook/city.png"), 16, 0x0033AA);
        Activity grid = photos(R.id.facebook, FacebookLoginActivity.class);
        // Sign-in must also record the signed-in status in preferences.
        assertTrue(AppPrefs.getFacebookStatus(host));
        tap(grid, 1);
        // Waiting for the grid to finish gives the download time to complete before the art is
        // read.
        waitFor(() -> grid.isFinishing());
        assertArrayEquals(Files.readAllBytes(wanted.toPath()), art());
    }

    @Test
    public void anInstagramPhotoBecomesTheAlbumArt() throws Exception {
        // Position 0 is expected to show a.png, the photo tapped below.
        File wanted = WebServicesFixture.png(new File(web.data, "instagram/a.png"), 16, 0x22AA44);
        WebServicesFixture.png(new File(web.data, "instagram/b.png"), 16, 0xAA2244);
        Activity grid = photos(R.id.instagram, InstagramLoginActivity.class);
        assertTrue(AppPrefs.getInstagramStatus(host));
        // Although a sign-in screen came first, the screen reached at the end must be the photos
        // activity.
        assertEquals(InstagramPhotos.class, grid.getClass());
        tap(grid, 0);
        waitFor(() -> grid.isFinishing());
        assertArrayEquals(Files.readAllBytes(wanted.toPath()), art());
    }
}
