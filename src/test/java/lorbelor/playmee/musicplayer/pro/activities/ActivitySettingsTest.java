/*
 * Drives the settings activity under Robolectric and checks that each control changes what other
 * code reads. The duration seek bar changes the album list built from AppPrefs. The full-screen
 * and language items show restart prompts, and OK starts a task-clearing restart. The background
 * grid and check boxes change AppPrefs, AlbumArtHelper and AppConfig, and the needCredits extra
 * opens a locked credits section. Each test builds its own activity, then reads the settings back
 * through static AppPrefs calls, a fresh AppConfig or a second activity.
 */
package lorbelor.playmee.musicplayer.pro.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import lorbelor.playmee.musicplayer.pro.MediaLibraryFixture;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.Language;
import lorbelor.playmee.musicplayer.pro.login.LoadingDialog;
import lorbelor.playmee.musicplayer.pro.promo.AlbumArtHelper;
import lorbelor.playmee.musicplayer.pro.promo.AppConfig;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen: each setting reaches the code that reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {

    /**
     * The Robolectric application context, shared by the fixture, AppPrefs and AppConfig so that
     * all of them read the same stored settings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void minimumDurationShortensTheLists() throws Exception {
        // Two albums with one song each, Big's lasting 12 seconds and Tiny's 3, so a limit between
        // the two lengths tells them apart.
        MediaLibraryFixture library = new MediaLibraryFixture(context);
        library.song("a/long.mp3", 12, "Long", "Ann", "Big", null);
        library.song("b/short.mp3", 3, "Short", "Bob", "Tiny", null);
        library.index();
        ActivitySettings settings = Robolectric.setupActivity(ActivitySettings.class);

        ((SeekBar) settings.findViewById(R.id.duration_filter)).setProgress(5);
        // Bar position 5 drops Tiny's 3-second song but keeps the 12-second one, and position 0
        // brings Tiny back. The bar change therefore reaches AppPrefs at once.
        assertEquals("[Big]", albums());
        ((SeekBar) settings.findViewById(R.id.duration_filter)).setProgress(0);
        assertEquals("[Big, Tiny]", albums());
    }

    /**
     * Builds the album names the way the library screens would, from the current duration filter
     * and folder choice in AppPrefs, as a list string such as [Big, Tiny].
     */
    private String albums() throws Exception {
        return MediaLibraryFixture.albumNames(context, AppPrefs.getDurationFilter(context),
                AppPrefs.getSelectedFolders(context)).toString();
    }

    @Test
    public void fullscreenAndLanguageAskForRestartAndApplyAfterIt() {
        ActivitySettings settings = Robolectric.setupActivity(ActivitySettings.class);
        settings.findViewById(R.id.fullscreen).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.restart_full_screen),
                ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        // Cancel only turns down the restart. The checks at the end still expect full screen, so
        // the choice counts even when the restart is declined.
        prompt.findViewById(R.id.dBCancel).performClick();

        settings.findViewById(R.id.language).performClick();
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The language list follows the Language enum's order, so an enum constant's ordinal is
        // its row.
        shadowOf(languages).performItemClick(Language.DE.ordinal());
        prompt = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.restart_language_change),
                ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        prompt.findViewById(R.id.dBOK).performClick();
        Intent restart = shadowOf(settings).getNextStartedActivity();
        // The restart clears the task, so no screen from before the change stays on the back
        // stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // after the restart the screens open full screen, in German
        ActivitySettings after = Robolectric.setupActivity(ActivitySettings.class);
        assertTrue((after.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("de", after.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void backgroundAndPlayerOptionsReturnIsChanged() {
        ActivitySettings settings = Robolectric.setupActivity(ActivitySettings.class);
        settings.findViewById(R.id.background).performClick();
        // Position 2 is the third background, which is expected to be saved as drawable a3.
        GridView grid = ShadowAlertDialog.getLatestDialog().findViewById(R.id.backgrounds);
        shadowOf(grid).performItemClick(2);
        assertEquals(R.drawable.a3, AppPrefs.getBgResId(context));
        // Comparing first pixels checks that the default album art now uses the chosen background
        // image.
        assertEquals(BitmapFactory.decodeResource(context.getResources(), R.drawable.a3).getPixel(0, 0),
                AlbumArtHelper.randomDefaultArt(context).getPixel(0, 0));
        // The activity's result intent carries isChanged=true for the screen that opened it.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("isChanged", false));

        // This AppConfig is made before the clicks and read after them, so its getters must see
        // later changes.
        AppConfig config = new AppConfig(context);
        boolean[] before = {config.isBlurEnabled(), config.isGaplessEnabled(), config.isEqualizerEnabled(),
                config.isLockscreenArtEnabled()};
        // There are five boxes but only four saved flags. The first box is checked through
        // getBackgroundMode instead, which it sets to 1.
        int[] boxes = {R.id.background_album_art, R.id.blur, R.id.gapless, R.id.equalizer_enabled, R.id.lockscreen_art};
        for (int box : boxes) {
            settings.findViewById(box).performClick();
        }
        assertEquals(1, config.getBackgroundMode());
        boolean[] now = {config.isBlurEnabled(), config.isGaplessEnabled(), config.isEqualizerEnabled(),
                config.isLockscreenArtEnabled()};
        // Each remaining click must flip its flag, whatever its starting value.
        for (int i = 0; i < now.length; i++) {
            assertNotEquals(before[i], now[i]);
        }
    }

    @Test
    public void needCreditsOpensTheEarnCreditsPartAndStaysLocked() {
        // needCredits=true in the starting intent is what opens the credits section.
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class,
                new Intent(context, ActivitySettings.class).putExtra("needCredits", true)).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.credits).getVisibility());
        assertEquals(settings.getString(R.string.credits_locked),
                ((TextView) settings.findViewById(R.id.credits_status)).getText().toString());
        // Showing the section leaves the static unlocked flag false.
        assertFalse(LoadingDialog.unlocked);
        // A plain start without the extra keeps the section hidden.
        assertEquals(View.GONE, Robolectric.setupActivity(ActivitySettings.class).findViewById(R.id.credits).getVisibility());
    }
}
