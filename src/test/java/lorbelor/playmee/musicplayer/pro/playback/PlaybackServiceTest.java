/*
 * Tests the playback service end to end under Robolectric. Each test starts from a new PlaybackRig
 * with three songs on disk and the service bound to the play list. It then drives playback through
 * the manager, service intents, notification and widget pending intents, media session keys, audio
 * focus, telephony and headset broadcasts. After each step the test checks the player, the
 * notification, the widget or the stored history. Helpers reach the service's static controller
 * and its media session by reflection, so they depend on those field names. After most actions the
 * main looper is idled so that posted work has run before anything is asserted.
 */
package lorbelor.playmee.musicplayer.pro.playback;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.FragmentsHostActivity;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.equalizer.EqualizerManager;
import lorbelor.playmee.musicplayer.pro.promo.AppConfig;
import lorbelor.playmee.musicplayer.pro.service.AudioPlayerService;
import lorbelor.playmee.musicplayer.pro.service.UpdateWidgetService;
import lorbelor.playmee.musicplayer.pro.service.MyWidget;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.storage.ListPreferences;
import lorbelor.playmee.musicplayer.pro.timeslots.TimeSlotsDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWidgetHost.class)
public class PlaybackServiceTest {
    private PlaybackRig rig;

    @Before
    public void setUp() throws Exception {
        // Each test gets reset singletons, three songs with ids 100 to 102 titled "Song 0" to
        // "Song 2", and a created, bound service.
        rig = new PlaybackRig().songs(3).startService();
    }

    private void send(String action) {
        // Calls onStartCommand directly with flags 0 and start id 1, as the system would after
        // startService. The idle that follows lets handlers posted by the action run before the
        // caller asserts.
        rig.service.get().onStartCommand(new Intent(action), 0, 1);
        rig.idle();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 1; the shadow returns null once it has been
        // cancelled, which the end-of-queue and stop tests rely on.
        return shadowOf(manager).getNotification(1);
    }

    private MediaSessionCompat session() {
        // The controller sits in the same static field the rig clears; its mediaSession field
        // holds the compat session the service built.
        Object controller = ReflectionHelpers.getStaticField(AudioPlayerService.class, "controller");
        return ReflectionHelpers.getField(controller, "mediaSession");
    }

    private void pressMediaKey(int keyCode) {
        // Reads mCallback twice, first from the framework session and then from the object stored
        // there, to reach the MediaSession.Callback that receives media button intents.
        MediaSession.Callback callback = ReflectionHelpers.getField(
                ReflectionHelpers.getField(session().getMediaSession(), "mCallback"), "mCallback");
        // A press is sent as a down event followed by an up event for the same key code, the way a
        // hardware button delivers it.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
        rig.idle();
    }

    @Test
    public void queueSetThroughPlayListManagerPlaysAndIsControlled() {
        // play(0) replaces the queue with the three rig songs and starts the first one.
        MediaPlayback player = rig.play(0);
        assertTrue(player.isPlaying());
        assertEquals("Song 0", player.getCurrentSong().getTitle());

        rig.manager().moveToNext();
        assertEquals("Song 1", player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());

        // The shadow reports exactly 4000 after the seek, and the test expects the buffered
        // position to equal the whole DURATION of 10000 ms.
        player.seekTo(4000);
        rig.idle();
        assertEquals(4000, player.getCurrentPosition());
        assertEquals(PlaybackRig.DURATION, player.getBufferedPosition());

        rig.manager().moveToPrevious();
        assertEquals("Song 0", player.getCurrentSong().getTitle());

        player.pause();
        assertTrue(player.isPaused());
        assertFalse(player.isPlaying());
        player.resume();
        assertTrue(player.isPlaying());
    }

    @Test
    public void serviceActionsAndToggleDrivePlayback() {
        MediaPlayback player = rig.play(0);
        // These action strings are the ones onStartCommand handles; the notification's and
        // widget's pause buttons carry the same PAUSE action, as later tests check.
        send("lorbelor.playmee.musicplayer.PAUSE");
        assertTrue(player.isPaused());
        send("lorbelor.playmee.musicplayer.PLAY");
        assertTrue(player.isPlaying());
        send("lorbelor.playmee.musicplayer.NEXT");
        assertEquals("Song 1", player.getCurrentSong().getTitle());
        send("lorbelor.playmee.musicplayer.PREVIOUS");
        assertEquals("Song 0", player.getCurrentSong().getTitle());

        // togglePlayback switches between paused and playing with no intent involved.
        rig.service.get().togglePlayback();
        assertFalse(player.isPlaying());
        rig.service.get().togglePlayback();
        assertTrue(player.isPlaying());
    }

    @Test
    public void aSongWhoseFileIsGoneDoesNotStopTheQueue() {
        // A track whose path names a file that was never written. It is appended at index 3, after
        // the three rig songs.
        MediaTrack gone = new MediaTrack();
        gone.setTrackId(200);
        gone.setTitle("Gone");
        gone.setPath(new java.io.File(rig.app.getFilesDir(), "gone.mp3").getAbsolutePath());
        rig.songs.add(gone);
        // Starting the missing file leaves the player stopped, but the queue is not stuck: moving
        // on from index 3 wraps to Song 0 and plays it.
        MediaPlayback player = rig.play(3);
        assertFalse(player.isPlaying());
        rig.manager().moveToNext();
        assertEquals("Song 0", player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());
    }

    @Test
    public void nextSongIsChainedAndTakesOverWhenTheCurrentEnds() {
        MediaPlayback player = rig.play(0);
        // Idling 100 ms past the 10 s duration lets the shadow finish song 0; the chained next
        // song must take over and the manager's index must follow to 1.
        rig.idleFor(PlaybackRig.DURATION + 100);
        assertEquals("Song 1", player.getCurrentSong().getTitle());
        assertEquals(1, rig.manager().getCurrentIndex());
    }

    @Test
    public void equalizerFollowsTheEqualizerPreferenceNotGapless() {
        // Gapless is switched off to show that the equalizer is created and enabled from its own
        // setting alone.
        new AppConfig(rig.app).setGaplessEnabled(false);
        new AppConfig(rig.app).setEqualizerEnabled(true);
        rig.play(0);
        assertNotNull(EqualizerManager.equalizer);
        assertTrue(EqualizerManager.equalizer.getEnabled());
    }

    @Test
    public void endOfQueueHidesTheNotification() {
        // With NONE, index 2 is the last of three songs, so when it completes nothing follows and
        // the notification must be cancelled.
        rig.manager().setRepeatMode(PlayListManager.RepeatMode.NONE);
        rig.play(2);
        assertNotNull(notification());
        rig.idleFor(PlaybackRig.DURATION + 100);
        assertNull(notification());
    }

    @Test
    public void notificationShowsTheSongAndItsActionsAndStopHidesIt() throws Exception {
        MediaPlayback player = rig.play(0);
        Notification shown = notification();
        assertEquals("Song 0", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Artist 0", shown.extras.getString(Notification.EXTRA_TEXT));
        // Action slot 1 is play/pause, whose title flips between "Pause" and "Play"; slot 3 is
        // stop, with action "stop". The content intent opens MediaPlayerActivity.
        assertEquals("Pause", shown.actions[1].title);
        Intent pause = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        assertEquals("lorbelor.playmee.musicplayer.PAUSE", pause.getAction());
        assertEquals("lorbelor.playmee.musicplayer.pro.playback.MediaPlayerActivity",
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("stop", shadowOf(shown.actions[3].actionIntent).getSavedIntent().getAction());

        player.pause();
        assertEquals("Play", notification().actions[1].title);
        player.resume();

        // The host activity is set up so it holds its own binding, as in the app. Started services
        // are cleared so that the next started service read is the one the stop action produces.
        Robolectric.setupActivity(FragmentsHostActivity.class);
        shadowOf(rig.app).clearStartedServices();
        shown.actions[3].actionIntent.send();
        rig.idle();
        assertEquals(AudioPlayerService.class.getName(),
                shadowOf(rig.app).getNextStoppedService().getComponent().getClassName());
        // Besides stopping the service, the stop action starts a service whose int extra "action"
        // is 1.
        assertEquals(1, shadowOf(rig.app).getNextStartedService().getIntExtra("action", 0));
        // The host activity keeps the service bound, so stopService alone would not end it.
        assertFalse(player.isPlaying());
        assertNull(notification());
    }

    @Test
    public void widgetShowsTheSongAndItsButtonsDriveTheService() {
        // Creates a MyWidget instance with the widget layout, so the service's updates land on a
        // real view tree that can be read back.
        int id = shadowOf(AppWidgetManager.getInstance(rig.app)).createWidget(MyWidget.class, R.layout.widget);
        rig.play(0);
        View widget = shadowOf(AppWidgetManager.getInstance(rig.app)).getViewFor(id);
        assertEquals("Song 0", ((TextView) widget.findViewById(R.id.songTitle)).getText().toString());
        assertEquals("Artist 0", ((TextView) widget.findViewById(R.id.artist)).getText().toString());
        // While playing, the widget shows Pause and hides Play.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.bPause).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.bPlay).getVisibility());

        shadowOf(rig.app).clearStartedServices();
        // Under Robolectric the pending intent behind the button only records a started service,
        // so the test hands it to the running service with start id 2.
        widget.findViewById(R.id.bPause).performClick();
        Intent started = shadowOf(rig.app).getNextStartedService();
        assertEquals("lorbelor.playmee.musicplayer.PAUSE", started.getAction());
        rig.service.get().onStartCommand(started, 0, 2);
        rig.idle();
        widget = shadowOf(AppWidgetManager.getInstance(rig.app)).getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.bPlay).getVisibility());

        // Runs one UpdateWidgetService pass with action 1; the widget must keep its paused look,
        // and afterwards a Next click must start no service.
        Robolectric.buildService(UpdateWidgetService.class,
                new Intent(rig.app, UpdateWidgetService.class).putExtra("action", 1)).create().startCommand(0, 1);
        widget = shadowOf(AppWidgetManager.getInstance(rig.app)).getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.bPlay).getVisibility());
        shadowOf(rig.app).clearStartedServices();
        widget.findViewById(R.id.bNext).performClick();
        assertNull(shadowOf(rig.app).getNextStartedService());
    }

    @Test
    public void mediaKeysOfTheSessionControlPlayback() throws InterruptedException {
        MediaPlayback player = rig.play(0);
        // the session gets the metadata once Glide, on its own threads, has tried the lock screen art
        MediaMetadataCompat metadata = null;
        // Polls for up to ten seconds of wall time, sleeping 10 ms and idling the looper each
        // turn. The compat session keeps the last metadata set in mImpl.mMetadata. If time runs
        // out, metadata stays null and the next line fails.
        for (long end = System.currentTimeMillis() + 10000; metadata == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            rig.idle();
            metadata = ReflectionHelpers.getField(ReflectionHelpers.getField(session(), "mImpl"), "mMetadata");
        }
        assertEquals("Song 0", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));

        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(player.isPlaying());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(player.isPlaying());
        // PLAY_PAUSE and HEADSETHOOK each toggle: the first pauses playback that is running, the
        // second resumes it.
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.isPlaying());
        pressMediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(player.isPlaying());
        pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Song 1", player.getCurrentSong().getTitle());
    }

    @Test
    public void focusLossAndDuckingFollowThePreferences() {
        MediaPlayback player = rig.play(0);
        // The underlying MediaPlayer is read by reflection so that the shadow's volume can be
        // checked.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        // The listener comes from the last focus request the service made through AudioManager.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(
                (AudioManager) rig.app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

        // Ducking lowers the left volume to 0.1; regaining focus restores it to 1.0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(mediaPlayer).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, shadowOf(mediaPlayer).getLeftVolume(), 0.001f);

        // A transient loss does not pause. A full loss is ignored while pause-on-call is off, even
        // with pause-in-games on, and pauses once pause-on-call is on.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(player.isPlaying());
        AppPrefs.setPauseInGames(rig.app, true);
        AppPrefs.setPauseOnCall(rig.app, false);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(player.isPlaying());
        AppPrefs.setPauseOnCall(rig.app, true);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
    }

    @Test
    public void callsPauseAndResumeOnlyWhatTheyPaused() {
        MediaPlayback player = rig.play(0);
        TelephonyManager telephony = (TelephonyManager) rig.app.getSystemService(Context.TELEPHONY_SERVICE);
        AppPrefs.setPauseOnCall(rig.app, true);
        // The shadow reports each call state to the service's listener; ringing pauses playback,
        // and going idle resumes it because the call paused it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.isPlaying());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.isPlaying());

        // Here playback was paused by the user before the call, so the end of the call must not
        // resume it.
        player.pause();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player.isPlaying());

        player.resume();
        // With the preference off, a ringing call leaves playback alone.
        AppPrefs.setPauseOnCall(rig.app, false);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(player.isPlaying());
    }

    @Test
    public void unpluggedHeadphonesPauseAndPluggingResumes() {
        MediaPlayback player = rig.play(0);
        // Becoming noisy pauses playback; a plug broadcast with state 1 resumes it, and state 0
        // pauses it again.
        rig.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        rig.idle();
        assertFalse(player.isPlaying());
        rig.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        rig.idle();
        assertTrue(player.isPlaying());
        rig.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        rig.idle();
        assertFalse(player.isPlaying());

        // played again and again, then the service ends: no headset receiver stays behind
        rig.service.get().togglePlayback();
        rig.manager().moveToNext();
        // Destroying the service must unregister its headset receiver, so no receiver for
        // ACTION_HEADSET_PLUG remains afterwards.
        rig.service.destroy();
        assertTrue(shadowOf(rig.app).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).isEmpty());
    }

    @Test
    public void eachPlayedSongIsRecorded() throws Exception {
        rig.play(0);
        // The real sleeps give each song 300 ms of wall-clock play before the next step.
        Thread.sleep(300);
        rig.manager().moveToNext();
        rig.idle();
        Thread.sleep(300);
        send("lorbelor.playmee.musicplayer.PAUSE");
        send("lorbelor.playmee.musicplayer.PLAY");
        // Disconnecting the service ends the session before the stored lists are read.
        rig.manager().disconnectService(rig.app);

        ListPreferences preferences = new ListPreferences(rig.app);
        // Polls for up to five seconds of wall time until the recently played list holds at least
        // two entries.
        long deadline = System.currentTimeMillis() + 5000;
        while (preferences.getIntList("KEY_RECENTLY_PLAYED_LIST").size() < 2
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // Recently played lists the played ids newest first, 101 then 100. Last played holds the
        // whole queue in order, and the time slots table holds exactly one row.
        assertEquals(Arrays.asList(101, 100), preferences.getIntList("KEY_RECENTLY_PLAYED_LIST"));
        assertEquals(Arrays.asList(100, 101, 102), preferences.getIntList("KEY_LAST_PLAYED_LIST"));
        assertEquals(1, DatabaseUtils.queryNumEntries(
                new TimeSlotsDbHelper(rig.app).openDatabase(), "timeSlotsTable"));
    }
}
