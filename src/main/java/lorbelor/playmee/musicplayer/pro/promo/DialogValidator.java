/*
 * Picks at launch whether to start the StartDialog screen and in which mode, using AppConfig and
 * the raw "Dialog" preferences, then tells the caller the outcome through DialogCallback.
 * launchDialog goes through the cases in order, fills the intent extras for the chosen mode and
 * starts the screen; both public entry points call it and then notify the caller. Building a
 * DialogValidator also records the first-run time if none is stored, which the trial check depends
 * on.
 */
package lorbelor.playmee.musicplayer.pro.promo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.login.StartDialog;

import com.offerwall.unlock.OfferWallManager;

import java.util.Calendar;

/**
 * Decides at launch which StartDialog mode to open, first match wins: expired (the ten-day trial
 * has run out), appLock, custom (saved by the push service), push (a saved push message), a saved
 * indie promo (in custom mode), pre (every PROMO_LAUNCHES launches).
 */
public class DialogValidator {
    public static final int TRIAL_DAYS = 10;
    public static final int PROMO_LAUNCHES = 10;
    private final Activity activity;
    private final AppConfig appConfig;

    public DialogValidator(Activity activity) {
        this.activity = activity;
        this.appConfig = new AppConfig(activity);
        // Needed before any trial check: with no stored first-run time the trial would be counted
        // from time zero and already be over.
        appConfig.initialize();
    }

    /** Opens the dialog due, if any; otherwise the caller goes on and sets up its ads. */
    public <T extends Activity & DialogCallback> void resumeCustomDialog(T caller) {
        // Exactly one of onDialogLaunched or onSyncDone is called here.
        if (launchDialog(caller)) {
            caller.onDialogLaunched();
        } else {
            caller.onSyncDone();
        }
    }

    public void validate(Activity caller, OfferWallManager offerWall, DialogCallback callback) {
        if (launchDialog(caller)) {
            callback.onDialogLaunched();
        } else {
            callback.onFallback(0);
        }
        // Unlike resumeCustomDialog, onSyncDone follows both outcomes, after onDialogLaunched or
        // onFallback(0).
        callback.onSyncDone();
    }

    /** True once today is past midnight of the first run's day plus TRIAL_DAYS. */
    private boolean isTrialExpired() {
        Calendar today = midnight(System.currentTimeMillis());
        // Example: first run at 15:00 on the 1st gives an end at midnight starting the 11th; on
        // the 11th today equals it and after is strict, so the trial first counts as expired on
        // the 12th.
        Calendar end = midnight(appConfig.getFirstRunTime());
        end.add(Calendar.DAY_OF_YEAR, TRIAL_DAYS);
        return today.after(end);
    }

    private static Calendar midnight(long time) {
        // Uses the device's default time zone, so day boundaries follow local time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private boolean launchDialog(Activity caller) {
        // The custom, push and indie texts and images are read by key straight from this file.
        SharedPreferences dialog = activity.getSharedPreferences("Dialog", 0);
        Intent intent = new Intent(caller, StartDialog.class);
        // Expired, app lock and custom are checked before the launch count, so they can open on
        // any launch.
        if (isTrialExpired()) {
            intent.putExtra("expired", true)
                    .putExtra("head", activity.getString(R.string.trial_expired_head))
                    .putExtra("bottomhead", activity.getString(R.string.trial_expired_text));
        } else if (appConfig.getAppLockUrl() != null && !appConfig.isAppLockUnlocked()) {
            intent.putExtra("appLock", true).putExtra("url", appConfig.getAppLockUrl())
                    .putExtra("head", activity.getString(R.string.app_lock_head))
                    .putExtra("bottomhead", activity.getString(R.string.app_lock_text));
        } else if (appConfig.isShowCustomDialog()) {
            intent.putExtra("custom", true)
                    .putExtra("head", dialog.getString("Ctitle", ""))
                    .putExtra("bottomhead", dialog.getString("Cmessage", ""))
                    .putExtra("url", dialog.getString("Curl", ""));
            putImages(intent, dialog, "C", "");
        } else if (appConfig.getLaunchCount() < PROMO_LAUNCHES) {
            return false;
        } else if ("0".equals(dialog.getString("is_notD", "")) && dialog.getString("messageD", "").length() > 0) {
            intent.putExtra("push", true)
                    .putExtra("bottomhead", dialog.getString("messageD", ""))
                    .putExtra("isTaketoEarn", dialog.getString("is_earntakenD", "0"));
            putImages(intent, dialog, "", "D");
        } else if (dialog.getBoolean("indieDialog", false)) {
            intent.putExtra("custom", true)
                    .putExtra("head", dialog.getString("titleIndie", ""))
                    .putExtra("bottomhead", dialog.getString("messageIndie", ""))
                    .putExtra("url", dialog.getString("urlIndie", ""));
            putImages(intent, dialog, "", "Indie");
        } else {
            intent.putExtra("pre", true)
                    .putExtra("head", activity.getString(R.string.pre_dialog_head))
                    .putExtra("bottomhead", activity.getString(R.string.pre_dialog_text));
        }
        // Every branch but the launch-count one reaches this, so true always means StartDialog was
        // started.
        caller.startActivity(intent);
        return true;
    }

    /** The promo image and its density variants, saved under prefix + name + suffix. */
    private static void putImages(Intent intent, SharedPreferences dialog, String prefix, String suffix) {
        // Prefix "C" gives the keys Cimage, Cldpi and so on, suffix "D" gives imageD, ldpiD; a
        // missing key is passed on as an empty string.
        for (String name : new String[]{"image", "ldpi", "mdpi", "hdpi", "xhdpi"}) {
            intent.putExtra(name, dialog.getString(prefix + name + suffix, ""));
        }
    }
}
