/*
 * Drives the settings screen's sleep-timer picker, then hands each started service intent to the
 * running playback service by hand, since Robolectric records startService calls instead of
 * delivering them. setSleepTime must be followed by handToService, which it calls itself: the
 * picker's OK leaves a stored AppPrefs time and a started SLEEP_TIMER intent, and only the service
 * acting on that intent pauses playback.
 */
package lorbelor.playmee.musicplayer.pro.playback;

import android.content.Intent;
import android.app.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.ActivitySettings;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sleep timer set in the settings stops playback when its time is reached; cleared, it does not.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    @Test
    public void sleepTimeReachedPausesPlaybackAndClearedDoesNot() throws Exception {
        PlaybackRig rig = new PlaybackRig().songs(2).startService();
        MediaPlayback player = rig.play(0);
        ActivitySettings settings = Robolectric.setupActivity(ActivitySettings.class);

        // a sleep time later today is kept and does not stop playback yet
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        setSleepTime(settings, rig, later);
        // The short sleep and idle give a timer that fired too early the chance to act before
        // isPlaying is checked.
        Thread.sleep(200);
        rig.idle();
        assertTrue(player.isPlaying());
        // Only the hour is compared, taken from the same Calendar the picker was set from.
        assertEquals(later.get(Calendar.HOUR_OF_DAY), AppPrefs.getSleepTimer(rig.app).getHour());

        settings.findViewById(R.id.clear_sleep_timer).performClick();
        handToService(settings, rig);
        assertNull(AppPrefs.getSleepTimer(rig.app));

        // now is reached at once
        setSleepTime(settings, rig, Calendar.getInstance());
        // The service acts on real time, so the loop polls every 10 ms, running queued work each
        // time, for at most 5 seconds; a timer that never fires then fails the assertion instead
        // of hanging the test.
        long end = System.currentTimeMillis() + 5000;
        while (player.isPlaying() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            rig.idle();
        }
        assertTrue(player.isPaused());
        // A timer that has fired is also cleared from the stored settings.
        assertNull(AppPrefs.getSleepTimer(rig.app));
    }

    /**
     * Sets only hour and minute, so seconds of the given time are dropped; the latest dialog is
     * taken as the picker the sleep_timer row opened.
     */
    private static void setSleepTime(ActivitySettings settings, PlaybackRig rig, Calendar time) {
        settings.findViewById(R.id.sleep_timer).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        handToService(settings, rig);
    }

    /** The service gets the intent the settings started it with, as the system delivers it. */
    private static void handToService(ActivitySettings settings, PlaybackRig rig) {
        Intent intent;
        // Skips other started services until the SLEEP_TIMER one; if none is left,
        // getNextStartedService gives null and getAction throws a NullPointerException.
        do {
            intent = shadowOf(settings).getNextStartedService();
        } while (!"lorbelor.playmee.musicplayer.SLEEP_TIMER".equals(intent.getAction()));
        // Flags 0 and start id 1 are passed to the rig's service instance, followed by an idle so
        // its posted work runs.
        rig.service.get().onStartCommand(intent, 0, 1);
        rig.idle();
    }
}
