package lorbelor.playmee.musicplayer.pro.async;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import lorbelor.playmee.musicplayer.pro.WebServicesFixture;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;

import static lorbelor.playmee.musicplayer.pro.MediaLibraryFixture.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Song identification: fpcalc's fingerprint of the file, looked up in the fingerprint service.
 */
@RunWith(RobolectricTestRunner.class)
public class SongIdentificationTest {

    private Context context;
    private WebServicesFixture web;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        web = new WebServicesFixture(context);
        WebServicesFixture.tune(new File(web.data, "tracks/known.mp3"), 1, "Morning Tune", "The Band", "First Light");
    }

    @After
    public void tearDown() {
        web.stop();
    }

    private MediaTrack song(long seed) throws Exception {
        MediaTrack track = new MediaTrack();
        track.setTrackId(7);
        track.setPath(WebServicesFixture.tune(new File(context.getCacheDir(), "music/song" + seed + ".mp3"),
                seed, null, null, null).getPath());
        return track;
    }

    @Test
    public void aKnownTuneIsFoundAndAnUnknownOneIsNot() throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        AudioFingerPrint.IdentifyCallback callback = new AudioFingerPrint.IdentifyCallback() {
            @Override
            public void onIdentified(String trackId, String title, String album, String artist, String path) {
                result.set(title + "|" + album + "|" + artist);
            }

            @Override
            public void onFailure(String message) {
                result.set(message);
            }
        };
        new AudioFingerPrint(context, callback).identify(song(1));
        assertEquals("Morning Tune|First Light|The Band", await(result));

        result.set(null);
        new AudioFingerPrint(context, callback).identify(song(2));
        assertEquals("Failed to identify song.", await(result));
    }

    @Test
    public void withNoScreenListeningTheResultIsANotification() throws Exception {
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
}
