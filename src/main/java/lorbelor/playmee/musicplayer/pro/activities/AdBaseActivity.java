/*
 * Base activity that sets up each screen and shared playback control. On creation it turns on
 * StrictMode logging, reads the screen size into public fields and goes fullscreen if AppPrefs
 * asks for it. If the subclass gives a positive layout id, it also inflates that layout, sets up
 * AppConfig and an OfferWallManager, and hides the ad area. It registers a receiver for the "stop"
 * broadcast, which halts playback, notifies the widget service and stops the player service, and
 * it unregisters that receiver in onDestroy. Subclasses supply the layout, the screen title and
 * the back-key behaviour.
 */
package lorbelor.playmee.musicplayer.pro.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.login.LoadingDialog;
import lorbelor.playmee.musicplayer.pro.playback.MediaPlayback;
import lorbelor.playmee.musicplayer.pro.playback.PlayListManager;
import lorbelor.playmee.musicplayer.pro.promo.AppConfig;
import lorbelor.playmee.musicplayer.pro.service.AudioPlayerService;
import lorbelor.playmee.musicplayer.pro.service.UpdateWidgetService;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdView;
import com.offerwall.unlock.OfferWallManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class AdBaseActivity extends FragmentActivity {
    private static final String TAG = AdBaseActivity.class.getSimpleName();
    public AppConfig appConfig;
    private AdView adView;
    private View adLayout;
    private View closeButton;
    public boolean exitApp = false;
    protected OfferWallManager offerWall = null;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int widthPadding = 0;
    public int heightPadding = 0;
    private boolean receiverRegistered;
    /**
     * Masks the size bits of screenLayout, so only large and xlarge screens return true; small,
     * normal and undefined sizes return false.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Uses the default time zone and locale; if formatting throws (for example on a null date),
     * the exception is printed and an empty string is returned.
     */
    public static String formatTimestamp(Date timestamp) {
        String strTimestamp = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            strTimestamp = sdf.format(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strTimestamp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // penaltyLog only logs disk and network violations on this thread and never crashes, and
        // every subclass's onCreate applies these policies again.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog()	.build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().build());
        new AppConfig(this).initialize();

        // Calculate screen sizes
        getWindow().setBackgroundDrawable(null);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The values are raw pixels for the default display in its current orientation, so width
        // and height swap when a rotation recreates the activity.
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        widthPadding = screenWidth * 0;
        heightPadding = screenHeight * 0;

        final Date date = Calendar.getInstance().getTime();
        // This log line and the one after setup carry timestamps around the body of onCreate.
        Log.d(TAG, formatTimestamp(date));
        boolean isFullscreen = AppPrefs.isFullscreen(this);
        // requestWindowFeature must be called before setContentView, which is why the fullscreen
        // flags are set before the layout is inflated below.
        if (isFullscreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            int fullscreenMode = WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setFlags(fullscreenMode, fullscreenMode);
        }


        // A layout id of 0 or less skips inflation and all config and ad setup, leaving appConfig,
        // offerWall, adView, adLayout and closeButton null.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            appConfig = new AppConfig(this);
            FacebookSdk.sdkInitialize(getApplicationContext());
            appConfig.startSession();
            appConfig.loadSettings();
            appConfig.applySettings();

            offerWall = new OfferWallManager(this, "YOUR_SDK_KEY",
                    "YOUR_APP_ID", "YOUR_APP_SECRET", "OfferWall", "isUnlocked_key", "Earn",
                    "YOUR_SDK_KEY", 100, "pts_key", "pref_key",
                    "YOUR_PLACEMENT_ID", "unlock_key", 15, appConfig.getOfferWallPrimaryOption(),
                    appConfig.getOfferWallSecondaryOption(), appConfig.getOfferWallTertiaryOption(), 10,
                    "unlockedDate_key", "fbExpire_key");

            System.out.println("AdsTapJoy");
            System.out.println(LoadingDialog.unlocked + "ISPRO");
            // findViewById returns null when a subclass layout lacks these ids, which is why later
            // uses check for null.
            adLayout = findViewById(R.id.adLayout);
            adView = findViewById(R.id.adView);
            closeButton = findViewById(R.id.close);

            ViewGroup adContainer = findViewById(R.id.fbAdLayout);

            //check for any flag regarding ads, other behaviour in sub classes
            if (adLayout != null) adLayout.setVisibility(View.GONE);
            if (!LoadingDialog.unlocked) {
                if (shouldShowAds()) {
                    if (!LoadingDialog.locked) {
                        if (shouldShowAds()) {
                        }
                    }
                }
            }
        }
        Log.d(TAG, formatTimestamp(Calendar.getInstance().getTime()));
        // The flag is paired with onDestroy, which clears it after unregistering.
        if (!receiverRegistered) {
            registerReceiver(stopReceiver, new IntentFilter("stop"));
            receiverRegistered = true;
        }
        getScreenTitle();
    }

    /**
     * Each live activity instance registers its own copy in onCreate, so one "stop" broadcast runs
     * this once for every open screen built on this class.
     */
    BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a "stop" broadcast, playback stops, the widget service is sent action 1 and the
            // player service is stopped (it ends once no activity keeps it bound).
            MediaPlayback player = PlayListManager.getInstance(context).getPlayer();
            // The player can be null when playback was never set up, and in that case only the
            // service steps run.
            if (player != null) {
                player.stop(false);
            }
            Intent widgetIntent = new Intent(AdBaseActivity.this, UpdateWidgetService.class);
            widgetIntent.putExtra("action", 1);
            context.startService(widgetIntent);

            Intent playerIntent = new Intent(AdBaseActivity.this, AudioPlayerService.class);
            stopService(playerIntent);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        if (!LoadingDialog.unlocked && adView != null && !LoadingDialog.locked && adView != null) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With exitApp set, finishAffinity closes this activity and those below it in the task
            // with the same affinity. Otherwise closeScreen runs, and returning true consumes the
            // key so the default back handling is skipped.
            if (exitApp) {
                ActivityCompat.finishAffinity(this);
                return false;
            } else {
                Log.d(TAG, "OnPress");
                closeScreen();
                return true;
            }
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Called on back press when exitApp is false; subclasses decide whether to finish or move
     * elsewhere.
     */
    public abstract void closeScreen();

    /**
     * Read twice in onCreate; a positive resource id turns on content and ad setup.
     */
    public abstract int getLayoutId();

    /**
     * Called at the end of onCreate, after the receiver is registered.
     */
    protected abstract String getScreenTitle();

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException if onCreate never reached
            // registration; catching it lets the ad cleanup and super.onDestroy still run.
            unregisterReceiver(stopReceiver);
            receiverRegistered = false;
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(!LoadingDialog.unlocked) {
            if(shouldShowAds()) {
                if(!LoadingDialog.locked) {
                    if(shouldShowAds()) {
                        // adView is null when the layout has no adView, or when getLayoutId
                        // skipped setup.
                        if(adView!=null) adView.destroy();
                    }

                }
            }
        }
        super.onDestroy();
    }
    public void OnCloseAds() {
        // Does nothing when the layout has no adLayout.
        if(adLayout != null) adLayout.setVisibility(View.GONE);
    }
    public boolean shouldShowAds() {
        // Defaults to true; subclasses override it to return false, which skips the adView destroy
        // step in onDestroy.
        return true;
    }
}
