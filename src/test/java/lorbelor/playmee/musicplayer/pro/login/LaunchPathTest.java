/*
 * Walks the app's launch paths, from the intro and language picker through splash, permissions and
 * the trial lock screen to the host. ranDaysAgo seeds the first-run and last-intro times that
 * choose the path, and grantPermissions grants the two permissions the flow asks for. nextStarted
 * reads the next activity started by the application, skipping the system permission prompts. Each
 * test starts from a fresh application, so only the times and grants it sets itself apply.
 */
package lorbelor.playmee.musicplayer.pro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.FragmentsHostActivity;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.PermissionsActivity;
import lorbelor.playmee.musicplayer.pro.classes.Language;
import lorbelor.playmee.musicplayer.pro.promo.AppConfig;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;
import lorbelor.playmee.musicplayer.pro.ui.StringPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchPathTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. It is a long, so days * DAY is
     * computed in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();

    /** What a device has after a first run and an intro days ago. */
    private void ranDaysAgo(int firstRunDays, int introDays) {
        // Both times are set relative to now: 3 days ago is now minus 259,200,000 ms. commit
        // writes synchronously, before the activity reads it.
        app.getSharedPreferences("Dialog", 0).edit()
                .putLong("firstRunTime", System.currentTimeMillis() - firstRunDays * DAY).commit();
        new AppConfig(app).setLastIntroTime(System.currentTimeMillis() - introDays * DAY);
    }

    private void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    /** The next screen started, past the system's permission prompts. */
    private Intent nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Permission requests surface as started activities with the REQUEST_PERMISSIONS action,
        // and are skipped here so the real next screen is returned, or null if there is none.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    private static String className(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsIntroAndNextSavesLanguageAndOpensHost() {
        grantPermissions();
        // With no first-run time stored, MainActivity shows the intro with its language picker
        // instead of moving on.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        StringPicker picker = (StringPicker) main.findViewById(R.id.lang_picker);
        assertEquals("English", picker.getCurrentValue());
        // The picker is set by index, so its values must follow the order of the Language enum.
        picker.setValue(Language.FR.ordinal());

        main.findViewById(R.id.next).performClick();

        assertEquals(Language.FR, AppPrefs.getLanguage(main));
        assertTrue(new AppConfig(main).getLastIntroTime() > 0);
        assertEquals(FragmentsHostActivity.class.getName(), className(nextStarted()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void launchWithinTenDaysGoesThroughSplashToHost() {
        grantPermissions();
        ranDaysAgo(3, 3);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent splash = nextStarted();
        assertEquals(SplashScreenActivity.class.getName(), className(splash));
        assertTrue(main.isFinishing());

        // The splash starts nothing at once; after one second of main-looper time it opens the
        // host and finishes.
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        assertNull(nextStarted());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(FragmentsHostActivity.class.getName(), className(nextStarted()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashWithoutPermissionsOpensPermissionsScreen() {
        // No permissions are granted in this test, so after its one-second wait the splash opens
        // the permissions screen instead of the host.
        ranDaysAgo(1, 1);
        Robolectric.setupActivity(SplashScreenActivity.class);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(PermissionsActivity.class.getName(), className(nextStarted()));
    }

    @Test
    public void permissionsDeniedOffersRetryThenGrantedOpensHost() {
        PermissionsActivity activity = Robolectric.setupActivity(PermissionsActivity.class);
        // The permission request comes after a delay, so three seconds of looper time pass before
        // the requested permissions are read.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[1]);

        // In the results, 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED. Denying the second
        // permission shows a snackbar with RETRY and starts nothing.
        activity.onRequestPermissionsResult(145, asked, new int[]{0, -1});
        ShadowLooper.idleMainLooper();
        TextView retry = (TextView) activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("RETRY", retry.getText().toString());
        assertNull(nextStarted());
        Object firstAsk = shadowOf(activity).getLastRequestedPermission();
        retry.performClick();
        // RETRY must issue a new request, so the last requested permission is a different object
        // from the first.
        assertNotSame(firstAsk, shadowOf(activity).getLastRequestedPermission());

        activity.onRequestPermissionsResult(145, asked, new int[]{0, 0});
        assertEquals(FragmentsHostActivity.class.getName(), className(nextStarted()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trialRunOutGivesExpiredLockScreen() {
        grantPermissions();
        // Eleven days puts the first run outside the trial: MainActivity opens StartDialog with
        // expired set to true instead of the splash.
        ranDaysAgo(11, 11);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent lock = nextStarted();
        assertEquals(StartDialog.class.getName(), className(lock));
        assertTrue(lock.getBooleanExtra("expired", false));
        assertTrue(main.isFinishing());

        StartDialog dialog = Robolectric.buildActivity(StartDialog.class, lock).setup().get();
        // On the expired lock screen the skip button is invisible. The link opens a view intent
        // whose data names the app's package id, so it points to its store page.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.skipButton).getVisibility());
        assertEquals(dialog.getString(R.string.trial_expired_head),
                ((TextView) dialog.findViewById(R.id.headingDialog)).getText().toString());
        dialog.findViewById(R.id.clickhere).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id=lorbelor.playmee.musicplayer.pro"));
    }

    @Test
    public void tenDayWindowsCountWholeDays() {
        grantPermissions();
        // ten days on is still inside both windows: the splash, no lock
        ranDaysAgo(10, 10);
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(SplashScreenActivity.class.getName(), className(nextStarted()));

        // intro older than ten days within the trial: the intro again, no lock
        ranDaysAgo(10, 11);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertNull(nextStarted());
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.lang_picker).isShown());
    }
}
