/*
 * Shows a splash layout, waits one second, then opens FragmentsHostActivity when both
 * WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE are granted, or PermissionsActivity otherwise, and
 * finishes with no transition animation. As a DialogCallback it also takes later events:
 * onDialogShown stores skipNext, and onFallback passes its value to decideNavigation.
 * decideNavigation recomputes the ten-day expired flag and opens the main screen either at once or
 * after three seconds. onRequestPermissionsResult answers requests made with
 * CAMERA_PERMISSION_REQUEST, using snackbars anchored on rootLayout.
 */
package lorbelor.playmee.musicplayer.pro.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import lorbelor.playmee.musicplayer.pro.FragmentsHostActivity;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.activities.AdBaseActivity;
import lorbelor.playmee.musicplayer.pro.activities.PermissionsActivity;
import lorbelor.playmee.musicplayer.pro.promo.DialogCallback;
import lorbelor.playmee.musicplayer.pro.promo.DialogValidator;

import java.util.Calendar;

public class SplashScreenActivity extends AdBaseActivity implements DialogCallback {
    private static final String TAG = "SplashActivity";
    /**
     * Used when the retry snackbar re-requests both permissions, and to pick out those results in
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 111;
    private RelativeLayout rootLayout;
    private DialogValidator permissionHelper;
    boolean expired = false;
    /**
     * Written by onDialogShown; when true, the delayed path of decideNavigation opens nothing.
     */
    private boolean skipNext = false;
    @Override
    public boolean shouldShowAds() {
        // Ads stay off on the splash screen.
        return false;
    }

    @Override
    public void closeScreen()
    {
        finish();
    }

    @Override
    protected String getScreenTitle() {
        return "ActivitySplash";
    }

    @Override
    public int getLayoutId() {
        return R.layout.splash;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = findViewById(R.id.rootview);
        Log.d("SplashActivity","onCreate");

        Log.d("isSplash", "ActivitySplash" + hasStoragePermissions());
        // The Handler is built on the main thread, so run executes there after 1000 ms;
        // permissions are checked when it runs, so a grant made during the wait still counts.
        new Handler().postDelayed(new Runnable() {

            // Keep the splash screen up for a second, then move on

            @Override
            public void run() {

                if(hasStoragePermissions()) {

                    Intent i = new Intent(SplashScreenActivity.this, FragmentsHostActivity.class);
                    SplashScreenActivity.this.startActivity(i);
                    finish();
                    // Comes after startActivity and finish so the switch plays no animation.
                    overridePendingTransition(0,0);
                }else{
                    Intent i = new Intent(SplashScreenActivity.this, PermissionsActivity.class);
                    SplashScreenActivity.this.startActivity(i);
                    finish();
                    overridePendingTransition(0,0);
                }

            }
        }, 1000);

    }


    private boolean hasStoragePermissions() {
        // Both permissions must be granted; if either is missing, the user is sent to
        // PermissionsActivity.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;


    }



    @Override
    public void onSyncDone() {
        logUnlockState();
    }

    @Override
    public void onDialogShown(boolean skipNext) {
        this.skipNext = skipNext;
    }

    @Override
    public void onDialogLaunched() {
        // Finishes without a transition animation and without opening another screen.
        finish();
        overridePendingTransition(0, 0);

    }

    @Override
    public void onFallback(int which) {
        Log.d("GoTOnextactivityy", which+"Which-"+skipNext);
        // A which of 0 takes the delayed path in decideNavigation; any other value navigates at
        // once.
        decideNavigation(which);
    }

    @Override
    public void onPermissionDenied() {

    }

    private void logUnlockState() {
        // Runs on AsyncTask's serial background executor and only reads the static flags in
        // LoadingDialog.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                System.out.println(LoadingDialog.unlocked+"-Unlocked2");
                if(LoadingDialog.unlocked) {
                }else if(LoadingDialog.locked){
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes go to the superclass unchanged.
        if (requestCode == CAMERA_PERMISSION_REQUEST) {

            // An empty grantResults means the request was interrupted and is treated as a denial;
            // only the first result is checked, which is WRITE_EXTERNAL_STORAGE in the request
            // made below.
            Log.i(TAG, "Received response for Camera permission request.");

            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Storage permission has now been granted. Showing preview.");
                Snackbar.make(rootLayout, R.string.permision_granted, Snackbar.LENGTH_SHORT).show();
                // On a grant, work is handed to permissionHelper along with this activity, which
                // implements DialogCallback.
                permissionHelper.validate(this,offerWall,this);
            } else {
                Log.e(TAG, "Storage permission was NOT granted.");

                // True when the user denied but may still be asked; RETRY re-requests both
                // permissions with the same code, so the answer comes back to this method.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE)) {
                    Log.e(TAG, "Storage permission was NOT granted retry.");
                    Snackbar.make(rootLayout, R.string.permission_storage_rationale,
                            Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(SplashScreenActivity.this, new String[]{Manifest
                                    .permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                                    CAMERA_PERMISSION_REQUEST);
                        }
                    }).show();

                } else {

                    // No rationale is due, typically after the user chose not to be asked again,
                    // so the action opens this app's details page in system settings, located by
                    // its package URI.
                    Snackbar.make(rootLayout, R.string.permission_storage_rationale,
                            Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.settings,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            intent.setData(Uri.parse("package:" + getPackageName()));
                                            startActivity(intent);
                                        }
                                    }).show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Sets expired by comparing today with the first-run time plus ten days, both cut to midnight
     * in the default time zone, then opens FragmentsHostActivity.
     */
    private void decideNavigation(int which) {

        Log.d("WhichAct",which+"");

        long prevDate = appConfig.getFirstRunTime();

        Calendar current_calendar_date = Calendar.getInstance();
        // Truncating to midnight makes the comparison count whole days, not hours.
        current_calendar_date.set(Calendar.HOUR_OF_DAY, 0);
        current_calendar_date.set(Calendar.MINUTE, 0);
        current_calendar_date.set(Calendar.SECOND, 0);
        current_calendar_date.set(Calendar.MILLISECOND, 0);


        Calendar date_after_ten_days = Calendar.getInstance();
        // Example: a first run on day D at 15:00 gives day D+10 at 00:00; today's midnight is
        // strictly greater only from day D+11 on, so day D+10 itself is not expired.
        date_after_ten_days.setTimeInMillis(prevDate);
        date_after_ten_days.add(Calendar.DAY_OF_YEAR, 10);
        date_after_ten_days.set(Calendar.HOUR_OF_DAY, 0);
        date_after_ten_days.set(Calendar.MINUTE, 0);
        date_after_ten_days.set(Calendar.SECOND, 0);
        date_after_ten_days.set(Calendar.MILLISECOND, 0);

        // Expired once today is past ten days after the stored date
        if (current_calendar_date.getTimeInMillis() > date_after_ten_days.getTimeInMillis()) {

            expired = true;

        } else {

            expired = false;

        }

        Log.e("Comapre1", "" + expired + "Current" + skipNext + " date" + formatTimestamp(current_calendar_date.getTime()) + " Date after ten days" + formatTimestamp(date_after_ten_days.getTime()));
        if(which==0) {

            // skipNext is read when the runnable fires 3000 ms later, so an onDialogShown(true)
            // during the wait stops the navigation and leaves this activity open.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!skipNext) {
                        // Start the main screen
                        Intent i = new Intent(SplashScreenActivity.this, FragmentsHostActivity.class);
                        SplashScreenActivity.this.startActivity(i);
                        // close this activity
                        finish();
                    }


                }
            }, 3000);
        }else {
            // A non-zero which opens the main screen immediately and finishes the splash.
            startActivity(new Intent(this,FragmentsHostActivity.class));
            finish();



        }
    }

}
