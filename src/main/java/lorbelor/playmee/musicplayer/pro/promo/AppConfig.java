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
    private final Context context;
    private final SharedPreferences prefs;
    private Language language;

    public AppConfig(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("Dialog", 0);
    }

    /** Stores the first-run time once, on the first call ever. */
    public void initialize() {
        if (getFirstRunTime() == 0) {
            prefs.edit().putLong("firstRunTime", System.currentTimeMillis()).apply();
        }
    }

    /** Counts one more launch of a screen. */
    public void startSession() {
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
        configuration.setLocale(new Locale(language.getLocale()));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public long getFirstRunTime() {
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
        prefs.edit().putString("appLockUrl", url).putInt("appLockCount", count)
                .putBoolean("appLockUnlocked", unlocked).apply();
    }

    public String getAppLockUrl() {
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

    public boolean getOfferWallFirstOption() {
        return getOfferWallPrimaryOption();
    }

    public boolean getOfferWallSecondOption() {
        return getOfferWallSecondaryOption();
    }

    public boolean getOfferWallThirdOption() {
        return getOfferWallTertiaryOption();
    }
}
