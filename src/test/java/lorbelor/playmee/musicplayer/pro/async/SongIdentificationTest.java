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
