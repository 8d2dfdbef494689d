/*
 * Runs AudioFingerPrint against the web service fixture, which is set up to know one song made
 * from seed 1. song() writes a track file from a seed, so seed 1 matches the known song and seed 2
 * does not. One test passes no callback and waits for the result to appear as a notification under
 * the track's id. The other reuses one identifier for a hit and then a miss, collecting both
 * outcomes in order.
 */
package lorbelor.playmee.musicplayer.pro.async;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lorbelor.playmee.musicplayer.pro.WebServicesFixture;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Song identification while no screen listens (the hit and the miss on screen: EditTagsDialogTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SongIdentificationTest {

    private Context context;
    private WebServicesFixture web;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        web = new WebServicesFixture(context);
        // The fixture's known song, made from seed 1 and tagged Morning Tune by The Band on First
        // Light.
        WebServicesFixture.tune(new File(web.data, "tracks/known.mp3"), 1, "Morning Tune", "The Band", "First Light");
    }

    @After
    public void tearDown() {
        web.stop();
    }

    private MediaTrack song(long seed) throws Exception {
        MediaTrack track = new MediaTrack();
        // Track id 7 is the id the first test looks up the notification by.
        track.setTrackId(7);
        // Each seed gets its own file name in the cache directory.
        track.setPath(WebServicesFixture.tune(new File(context.getCacheDir(), "music/song" + seed + ".mp3"),
                seed, null, null, null).getPath());
        return track;
    }

    @Test
    public void withNoScreenListeningTheResultIsANotification() throws Exception {
        // A null callback means no screen listens, so the outcome goes to a notification.
        AudioFingerPrint fingerPrint = new AudioFingerPrint(context, null);
        fingerPrint.identify(song(1));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(manager).size() == 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Song identified: Morning Tune",
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The Band - First Light", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * One identifier used twice: a song the service doesn't know fails after a known one.
     */
    @Test
    public void aMissAfterAHitIsReportedAsAMiss() throws Exception {
        final List<String> results = new ArrayList<>();
        AudioFingerPrint fingerPrint = new AudioFingerPrint(context, new AudioFingerPrint.IdentifyCallback() {
            public void onIdentified(String trackId, String title, String album, String artist, String path) {
                results.add(title);
            }

            public void onFailure(String message) {
                results.add(message);
            }
        });
        for (long seed : new long[]{1, 2}) {
            fingerPrint.identify(song(seed));
            long end = System.currentTimeMillis() + 20000;
            // Waits until this seed adds a result or 20 seconds pass. Idling the main looper runs
            // whatever was posted there, so a callback delivered on the main thread still reaches
            // the list.
            for (int size = results.size(); results.size() == size && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // The second entry is the failure message, so the earlier hit must not carry over to seed
        // 2.
        assertEquals("[Morning Tune, Failed to identify song.]", results.toString());
    }
}
