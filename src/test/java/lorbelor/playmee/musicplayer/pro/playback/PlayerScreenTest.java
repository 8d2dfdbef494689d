/*
 * Tests MediaPlayerActivity against a real playback service from PlaybackRig, with songs taken
 * from the LibrarySongs fixture. Each test starts playback first, then opens the screen, clicks
 * its controls and checks the shown text, button visibility, queue modes, started activities,
 * dialogs and cover art. Robolectric only records the services the screen starts, so
 * deliverCommands passes those intents on to the running service by hand. Both tests keep the
 * opened controller so that the @After hook can tear the screen down.
 */
package lorbelor.playmee.musicplayer.pro.playback;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.LibrarySongs;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.WebServicesFixture;
import lorbelor.playmee.musicplayer.pro.activities.ActivityNowPlaying;
import lorbelor.playmee.musicplayer.pro.activities.ActivitySettings;
import lorbelor.playmee.musicplayer.pro.activities.FacebookLoginActivity;
import lorbelor.playmee.musicplayer.pro.dialogs.EditTagsDialog;
import lorbelor.playmee.musicplayer.pro.equalizer.EqualizerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    private ActivityController<MediaPlayerActivity> opened;

    /** Closes the screen, so its progress ticks stop and reach no later test. */
    @After
    public void closeScreen() {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
    }

    private MediaPlayerActivity open() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before the test reads them.
        opened = Robolectric.buildActivity(MediaPlayerActivity.class).setup();
        return opened.get();
    }

    private static String text(MediaPlayerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Hands the commands the screen started the service with to the running service. */
    private static void deliverCommands(PlaybackRig rig) {
        // Drains every recorded started service; only intents with an action are passed on to the
        // service.
        for (Intent command; (command = shadowOf(rig.app).getNextStartedService()) != null; ) {
            if (command.getAction() != null) {
                // withIntent sets the intent that startCommand then delivers to the existing
                // service instance.
                rig.service.withIntent(command).startCommand(0, 1);
            }
        }
        rig.idle();
    }

    private static String started(MediaPlayerActivity screen) {
        // Takes the next recorded activity start off the queue, so consecutive checks each see
        // their own launch.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheSongAndDrivesPlayback() throws Exception {
        // The service starts with no rig songs; the three songs come from LibrarySongs and are
        // then appended to the rig's list.
        PlaybackRig rig = new PlaybackRig().startService();
        new LibrarySongs(rig.app, 3);
        rig.songs.addAll(LibrarySongs.tracks(rig.app));
        rig.play(0);
        MediaPlayerActivity screen = open();
        rig.idle();
        assertEquals("Song 0", text(screen, R.id.songname));
        assertEquals("Artist 0", text(screen, R.id.artist));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bPause).getVisibility());

        screen.findViewById(R.id.bNext).performClick();
        rig.idle();
        assertEquals("Song 1", text(screen, R.id.songname));
        // Previous past a song's first five seconds restarts it
        rig.player().seekTo(6000);
        rig.idle();
        // Position 6000 is past the five-second mark, so Previous must keep Song 1 and move its
        // position back.
        int playedTo = rig.player().getCurrentPosition();
        screen.findViewById(R.id.bPrevious).performClick();
        assertEquals("Song 1", rig.player().getCurrentSong().getTitle());
        assertTrue(rig.player().getCurrentPosition() < playedTo);
        // within them it goes back; the art fades in the idles move the clock by up to about that much
        rig.player().seekTo(0);
        rig.idle();
        screen.findViewById(R.id.bPrevious).performClick();
        rig.idle();
        assertEquals("Song 0", text(screen, R.id.songname));

        SeekBar seek = (SeekBar) screen.findViewById(R.id.songProgressBar);
        // The test expects bar value 4 to seek to about 4000 ms.
        seek.setProgress(4);
        long before = SystemClock.uptimeMillis();
        ((SeekBar.OnSeekBarChangeListener) getListener(screen)).onStopTrackingTouch(seek);
        // The seek completes on the main looper; frames meanwhile move the clock, and the song plays on.
        rig.idle();
        // Subtracts the clock time that passed since the touch ended, e.g. a position of 4250
        // after 250 ms of frames gives 4000.
        int fromSeek = rig.player().getCurrentPosition() - (int) (SystemClock.uptimeMillis() - before);
        assertTrue(String.valueOf(fromSeek), fromSeek > 3000 && fromSeek <= 4000);

        // Pause and Play clicks reach the service only through startService, so the commands are
        // delivered by hand before checking.
        screen.findViewById(R.id.bPause).performClick();
        deliverCommands(rig);
        assertTrue(rig.player().isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bPlay).getVisibility());
        screen.findViewById(R.id.bPlay).performClick();
        deliverCommands(rig);
        assertTrue(rig.player().isPlaying());

        // With shuffle on, the button gets a non-zero colour as its background.
        screen.findViewById(R.id.bShuffle).performClick();
        assertTrue(rig.manager().isShuffleMode());
        assertNotEquals(0, ((ColorDrawable) screen.findViewById(R.id.bShuffle).getBackground()).getColor());
        // Two repeat clicks step from the starting mode to NONE and then to ONE; for ONE the
        // repeat icon is repeat_one_tran.
        screen.findViewById(R.id.bRepeat).performClick();
        assertEquals(PlayListManager.RepeatMode.NONE, rig.manager().getRepeatMode());
        screen.findViewById(R.id.bRepeat).performClick();
        assertEquals(PlayListManager.RepeatMode.ONE, rig.manager().getRepeatMode());
        assertEquals(R.drawable.repeat_one_tran,
                shadowOf(screen.findViewById(R.id.repeatButton).getBackground()).getCreatedFromResId());

        // the media route scan runs only while the screen is shown
        List<?> routeCallbacks = ReflectionHelpers.getField(MediaRouter.getInstance(rig.app), "callbacks");
        // Pausing the screen removes its route callback, and resuming adds exactly one back.
        opened.pause();
        assertTrue(routeCallbacks.isEmpty());
        opened.resume();
        assertEquals(1, routeCallbacks.size());
    }

    private static Object getListener(MediaPlayerActivity screen) {
        // The fragment in mainFragmentContainer doubles as the seek bar listener, which is why the
        // caller casts it.
        return screen.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensQueueEqualizerSettingsArtSignInShareAndTagEditorShowingTheCoverAndCastWithARoute() throws Exception {
        // The cover image is written beside the single LibrarySongs song, where the tag editor
        // later finds it.
        PlaybackRig rig = new PlaybackRig().startService();
        WebServicesFixture.png(new File(new LibrarySongs(rig.app, 1).fixture.getRoot(), "emulated/0/a/b/cover.jpg"),
                8, 0xFF00FF); // exact in the decoded RGB 565
        rig.songs.addAll(LibrarySongs.tracks(rig.app));
        rig.play(0);
        // Storage permissions are granted before the screen opens.
        shadowOf(rig.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaPlayerActivity screen = open();
        rig.idle();

        // Each of these buttons starts an activity, and the launches are read back in order.
        screen.findViewById(R.id.bNp).performClick();
        assertEquals(ActivityNowPlaying.class.getName(), started(screen));
        screen.findViewById(R.id.bEq).performClick();
        assertEquals(EqualizerActivity.class.getName(), started(screen));
        screen.findViewById(R.id.settings).performClick();
        assertEquals(ActivitySettings.class.getName(), started(screen));
        // not signed in: the sign-in screen hands the song's key on to the photos
        screen.findViewById(R.id.i1).performClick();
        // Clicking the art opens a dialog; its facebook button starts the sign-in screen with the
        // song's encoded album artist as SONG_KEY.
        ShadowDialog.getLatestDialog().findViewById(R.id.facebook).performClick();
        Intent signIn = shadowOf(screen).getNextStartedActivity();
        assertEquals(FacebookLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(rig.songs.get(0).getEncodedAlbumArtist(), signIn.getStringExtra("SONG_KEY"));

        screen.findViewById(R.id.share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_song) != null);
        screen.findViewById(R.id.edit).performClick();
        rig.idle();
        // The tag editor is a dialog fragment, so it is looked for among the screen's fragments.
        boolean editor = false;
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            editor |= f instanceof EditTagsDialog;
        }
        assertTrue(editor);
        // the tag editor finds the cover file beside the song, and the player decodes and shows it
        ImageView art = (ImageView) screen.findViewById(R.id.i1);
        // Polls for up to ten seconds of wall time, advancing the looper 100 ms per turn, until
        // the art is a bitmap whose first pixel is opaque 0xFF00FF.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !(art.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) art.getDrawable()).getBitmap().getPixel(0, 0) == 0xFFFF00FF); ) {
            Thread.sleep(20);
            rig.idleFor(100);
        }
        assertEquals(0xFFFF00FF, ((BitmapDrawable) art.getDrawable()).getBitmap().getPixel(0, 0));
        // The cast button is visible on the screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cast_button).getVisibility());
    }
}
