/*
 * Wraps the private "Dialog" SharedPreferences file in typed getters and setters, each reading or
 * writing one key with a fixed default, so values written elsewhere under the same keys are seen
 * here and the other way round. Every write goes through apply(), which updates the in-memory
 * values at once and saves to disk in the background. The only state held in the object itself is
 * the language, read from AppPrefs by loadSettings or on the first applySettings call and then
 * reused.
 */
package lorbelor.playmee.musicplayer.pro.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import lorbelor.playmee.musicplayer.pro.classes.Language;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import java.util.Locale;

/**
 * App state kept in the "Dialog" preferences, beside what the push service saves there: the
 * first-run and intro times, the launch count, the app-lock and custom-dialog state, the
 * notification settings and the offer-wall options.
 */
public class AppConfig {
    /**
     * Used for the AppPrefs language lookup and for the resources whose locale applySettings
     * changes.
     */
    private final Context context;
    /**
     * Mode 0 is Context.MODE_PRIVATE; DialogValidator opens the same file by name, so both read
     * one shared set of values.
     */
    private final SharedPreferences prefs;
    /**
     * Null until loadSettings runs; once set, a language changed in AppPrefs later is not seen by
     * this object until loadSettings is called again.
     */
    private Language language;

    public AppConfig(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("Dialog", 0);
    }

    /** Stores the first-run time once, on the first call ever. */
    public void initialize() {
        // A missing key reads as zero, so the time is written only on the very first call; later
        // calls leave it alone, and DialogValidator counts the trial from it.
        if (getFirstRunTime() == 0) {
            prefs.edit().putLong("firstRunTime", System.currentTimeMillis()).apply();
        }
    }

    /** Counts one more launch of a screen. */
    public void startSession() {
        // Read, then written back one higher: a stored 9 becomes 10, the count at which
        // DialogValidator starts opening launch dialogs.
        setLaunchCount(getLaunchCount() + 1);
    }

    public void loadSettings() {
        language = AppPrefs.getLanguage(context);
    }

    /** Applies the language picked in the intro or the settings to this screen's resources. */
    public void applySettings() {
        if (language == null) {
            loadSettings();
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The locale is built from the language code alone, e.g. DE gives new Locale("de") with no
        // country.
        configuration.setLocale(new Locale(language.getLocale()));
        // Changes the configuration of this context's resources in place, so only strings loaded
        // from them afterwards come in the new language.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public long getFirstRunTime() {
        // Zero means no first run has been recorded yet.
        return prefs.getLong("firstRunTime", 0);
    }

    public long getLastIntroTime() {
        return prefs.getLong("lastIntroTime", 0);
    }

    public void setLastIntroTime(long time) {
        prefs.edit().putLong("lastIntroTime", time).apply();
    }

    public int getLaunchCount() {
        return prefs.getInt("launchCount", 0);
    }

    public void setLaunchCount(int count) {
        prefs.edit().putInt("launchCount", count).apply();
    }

    /** unlocked is true once the user has opened the app-lock link. */
    public void saveAppLockState(String url, int count, boolean unlocked) {
        // All three values go into one edit, so they are saved together.
        prefs.edit().putString("appLockUrl", url).putInt("appLockCount", count)
                .putBoolean("appLockUnlocked", unlocked).apply();
    }

    public String getAppLockUrl() {
        // Null when no app-lock link was saved; DialogValidator opens the app-lock dialog only
        // while this is non-null and the lock is not unlocked.
        return prefs.getString("appLockUrl", null);
    }

    public boolean isAppLockUnlocked() {
        return prefs.getBoolean("appLockUnlocked", false);
    }

    /** The custom dialog the push service saved shows while "isShow" is 1. */
    public void setShowCustomDialog(boolean show) {
        prefs.edit().putInt("isShow", show ? 1 : 0).apply();
    }

    public boolean isShowCustomDialog() {
        // Any stored number other than 1 reads as false.
        return prefs.getInt("isShow", 0) == 1;
    }

    public int getNotificationType() {
        return prefs.getInt("notificationType", 0);
    }

    public void setNotificationType(int type) {
        prefs.edit().putInt("notificationType", type).apply();
    }

    public int getNotificationDays() {
        return prefs.getInt("notificationDays", 0);
    }

    public void setNotificationDays(int days) {
        prefs.edit().putInt("notificationDays", days).apply();
    }

    public boolean getOfferWallPrimaryOption() {
        return prefs.getBoolean("offerWallOption1", false);
    }

    public boolean getOfferWallSecondaryOption() {
        return prefs.getBoolean("offerWallOption2", false);
    }

    public boolean getOfferWallTertiaryOption() {
        return prefs.getBoolean("offerWallOption3", false);
    }

    /**
     * These three return the same values as the primary, secondary and tertiary getters, so either
     * name reads the same key.
     */
    public boolean getOfferWallFirstOption() {
        return getOfferWallPrimaryOption();
    }

    public boolean getOfferWallSecondOption() {
        return getOfferWallSecondaryOption();
    }

    public boolean getOfferWallThirdOption() {
        return getOfferWallTertiaryOption();
    }

    // Player and lock-screen options, set on the settings screen.

    public boolean isEqualizerEnabled() {
        // Defaults differ per option: equalizer, blur, gapless and lock-screen art start on when
        // never set; grayscale and lock-screen blur and grayscale start off.
        return prefs.getBoolean("equalizerEnabled", true);
    }

    public void setEqualizerEnabled(boolean value) {
        prefs.edit().putBoolean("equalizerEnabled", value).apply();
    }

    /** 0: the artist's artwork behind the player, 1: the album art. */
    public int getBackgroundMode() {
        // Any other stored number is returned as it is; only 0 and 1 have a meaning given here.
        return prefs.getInt("backgroundMode", 0);
    }

    public void setBackgroundMode(int mode) {
        prefs.edit().putInt("backgroundMode", mode).apply();
    }

    public boolean isBlurEnabled() {
        return prefs.getBoolean("blurEnabled", true);
    }

    public void setBlurEnabled(boolean value) {
        prefs.edit().putBoolean("blurEnabled", value).apply();
    }

    public boolean isGrayscaleEnabled() {
        return prefs.getBoolean("grayscaleEnabled", false);
    }

    public void setGrayscaleEnabled(boolean value) {
        prefs.edit().putBoolean("grayscaleEnabled", value).apply();
    }

    public boolean isGaplessEnabled() {
        return prefs.getBoolean("gaplessEnabled", true);
    }

    public void setGaplessEnabled(boolean value) {
        prefs.edit().putBoolean("gaplessEnabled", value).apply();
    }

    public boolean isLockscreenArtEnabled() {
        return prefs.getBoolean("lockscreenArtEnabled", true);
    }

    public void setLockscreenArtEnabled(boolean value) {
        prefs.edit().putBoolean("lockscreenArtEnabled", value).apply();
    }

    public boolean isLockscreenBlurEnabled() {
        return prefs.getBoolean("lockscreenBlurEnabled", false);
    }

    public void setLockscreenBlurEnabled(boolean value) {
        prefs.edit().putBoolean("lockscreenBlurEnabled", value).apply();
    }

    public boolean isLockscreenGrayscaleEnabled() {
        return prefs.getBoolean("lockscreenGrayscaleEnabled", false);
    }

    public void setLockscreenGrayscaleEnabled(boolean value) {
        prefs.edit().putBoolean("lockscreenGrayscaleEnabled", value).apply();
    }
}
