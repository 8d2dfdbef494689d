/*
 * Asks for storage and phone-state permissions three seconds after showing its layout, then routes
 * on the answer. If both are granted and StorageVolumes lists more than one volume, a dialog lets
 * the user pick an SD card folder with the document-tree picker; write access to that tree is
 * persisted and saved in AppPrefs before FragmentsHostActivity opens. With a single volume,
 * FragmentsHostActivity opens right away. A denial shows a snackbar whose RETRY action asks again.
 */
package lorbelor.playmee.musicplayer.pro.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import lorbelor.playmee.musicplayer.pro.FragmentsHostActivity;
import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.Section;
import lorbelor.playmee.musicplayer.pro.dialogs.ThemedDialog;
import lorbelor.playmee.musicplayer.pro.promo.StorageVolumes;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

/**
 * Activity that asks for the runtime storage and phone state permissions.
 */
public class PermissionsActivity extends AppCompatActivity {
    private static final String TAG = PermissionsActivity.class.getSimpleName();

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the combined permission
     * request.
     */
    private static final int REQUEST_PERMISSIONS = 145;
    /**
     * Matched in onActivityResult when the document-tree picker returns.
     */
    public static final int REQUEST_SDCARD_PERMISSION = 813;

    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("PermisionTag", "omActivity");
        setContentView(R.layout.activity_permissions);
        rootLayout = findViewById(R.id.activity_permission);

        // Posted to the main thread's looper with a 3 * 1000 = 3000 ms delay, so the layout shows
        // before the system prompt.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Request permission to write external storage and read the phone state
                requestStoragePermissions();
            }
        }, 3 * 1000);
    }

    /** Requests WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE from the user at runtime. */
    private void requestStoragePermissions() {
        // Results come back in this order, and onRequestPermissionsResult checks them by index: 0
        // for storage, 1 for phone state.
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        }, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "grantResults: " + grantResults.length);

        // An empty grantResults array, which Android sends when the request is interrupted, fails
        // the length check. It leads to the retry snackbar, just as a denial of either permission
        // does.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

            // Stays false if listing volumes throws, so the main screen then opens without asking
            // for SD card access.
            boolean sdCardPermissionMissing = false;
            try {
                List<Section> volumePaths = StorageVolumes.listVolumes(this);
                // Two or more volumes (for example internal storage plus one card) show the
                // dialog; with exactly one, the main screen opens at once.
                sdCardPermissionMissing = volumePaths.size() > 1;
                if (sdCardPermissionMissing) {
                    // request sdcard access
                    showSdCardDialog();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the dialog is shown, opening the main screen waits for onActivityResult.
            if (!sdCardPermissionMissing) {
                openMainScreen();
            }
        } else {
            // permission request was denied. Display a SnackBar with a button to request the permissions again.
            Snackbar.make(rootLayout, R.string.permission_storage_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestStoragePermissions();
                        }
                    }).show();
        }

    }

    private void openMainScreen() {
        // Start the main screen
        Intent mainActivity = new Intent(PermissionsActivity.this, FragmentsHostActivity.class);
        startActivity(mainActivity);
        // Finishing removes this screen, so back from the main screen does not return here;
        // overridePendingTransition(0, 0) turns off the switch animation.
        finish();
        overridePendingTransition(0, 0);
    }

    private void showSdCardDialog() {
        final Dialog dialog = new ThemedDialog(this, 200.0F);
        dialog.setContentView(R.layout.dialoge_delete);
        dialog.show();
        TextView heading = dialog.findViewById(R.id.heading);
        heading.setText(getString(R.string.request_permission));
        TextView title = dialog.findViewById(R.id.title);
        title.setText(getString(R.string.select_sdcard));
        Button ok = dialog.findViewById(R.id.dBOK);
        Button cancel = dialog.findViewById(R.id.dBCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // The picker lets the user choose a directory tree, and its URI returns in
                // onActivityResult under REQUEST_SDCARD_PERMISSION.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, REQUEST_SDCARD_PERMISSION);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        // A cancelled picker or any other request code falls through, and this screen stays open.
        if (requestCode == REQUEST_SDCARD_PERMISSION && resultCode == Activity.RESULT_OK) {
            // Taking the persistable permission keeps write access to the tree across restarts;
            // the URI is then stored in AppPrefs for later use.
            getContentResolver().takePersistableUriPermission(resultData.getData(),
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            AppPrefs.setSdcardTreeUri(this, resultData.getData());
            Log.d(TAG, "Done taking PersistableUriPermission for: " + resultData.getData());
            // Open the main screen.
            openMainScreen();
        }
    }
}
