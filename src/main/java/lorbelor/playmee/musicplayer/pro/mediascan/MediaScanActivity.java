/*
 * Walks device storage for .mp3 files, then feeds them to the system media scanner while showing
 * progress on one screen. Pressing start hides the start panel and runs a background task that
 * recursively lists the primary storage and, when present, a second volume. The task's result goes
 * back to the main thread, where a MediaScannerWrapper is created and this class receives its
 * callbacks. Background and callback code write the shared statusText field and post
 * updateStatusRunnable through a handler, so the sub-title is set on the main thread. Completion
 * swaps the progress bar for a success icon that restarts the app when tapped.
 */
package lorbelor.playmee.musicplayer.pro.mediascan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.Section;
import lorbelor.playmee.musicplayer.pro.promo.AppRestarter;
import lorbelor.playmee.musicplayer.pro.promo.StorageVolumes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScanActivity extends AppCompatActivity implements View.OnClickListener, MediaScannerWrapper.ScanListener {

    private static final String TAG = MediaScanActivity.class.getSimpleName();
    /**
     * Null until files are found; ScanTask.scanFiles sets it and the cancel button uses it.
     */
    protected MediaScannerWrapper scanner;
    private LinearLayout startContainer;
    private LinearLayout progressContainer;
    private TextView titleView;
    private TextView subTitleView;
    private Button cancelButton;
    private ProgressBar progressBar;
    private ImageView successIcon;

    /**
     * Created in onCreate on the main thread, so posted runnables run there and may touch views.
     */
    private Handler handler;

    /**
     * Latest status line; it is written before each post of updateStatusRunnable, which shows
     * whatever value is current when it runs.
     */
    private String statusText;

    private Runnable updateStatusRunnable = new Runnable() {
        @Override
        public void run() {
            subTitleView.setText(statusText);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_scan);
        handler = new Handler();
        statusText = "";
        startContainer = findViewById(R.id.start_container);
        progressContainer = findViewById(R.id.progress_container);
        titleView = findViewById(R.id.title);
        subTitleView = findViewById(R.id.sub_title);
        progressBar = findViewById(R.id.progress_bar);
        successIcon = findViewById(R.id.success_icon);
        cancelButton = findViewById(R.id.cancel_button);
        // The tag holds the button's mode, which onClick reads; it starts as Cancel, and the
        // button stays hidden until a scan begins.
        cancelButton.setTag("Cancel");
        cancelButton.setVisibility(View.INVISIBLE);

        findViewById(R.id.start_button).setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        findViewById(R.id.success_icon).setOnClickListener(this);
    }


    private void startScan() {
        new ScanTask().execute();
    }

    /**
     * Depth-first walk that returns the absolute paths of files whose names end in .mp3; matching
     * is case-sensitive, so a.MP3 is left out. Each folder and entry visited is posted as status.
     * If listFiles returns null because the path is not a readable folder, the loop throws. The
     * catch then turns the whole result for this folder into null, and the caller skips it.
     */
    List<String> findMp3Files(String rootPath)
    {
        List<String> result = new ArrayList<>();
        statusText = rootPath;
        handler.post(updateStatusRunnable);
        try
        {
            File [] files = new File(rootPath).listFiles();
            for (File file : files) {
                statusText = file.getName();
                handler.post(updateStatusRunnable);
                // App-private data and obb folders are skipped
                if (file.isDirectory() && !file.getAbsolutePath().contains("Android/data") && !file.getAbsolutePath().contains("Android/obb")) {
                    List<String> subResult = findMp3Files(file.getAbsolutePath());
                    // an unreadable folder is skipped; its siblings are still walked
                    if (subResult != null) {
                        result.addAll(subResult);
                    }
                } else if (file.getName().endsWith(".mp3")) {
                    result.add(file.getAbsolutePath());
                }
            }
        }
        catch(Exception e)
        {
            result = null;
        }
        return result;
    }

    @Override
    public void onFileStarted(final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                titleView.setText("Scanning");
                subTitleView.setText(path);
            }
        });

    }
    @Override
    public void onFileScanned(int index, int total, String path)
    {
        statusText = index + "/" + total +"  "+ path;
        handler.post(updateStatusRunnable);
    }

    @Override
    public void onScanComplete(int totalFilesScanned) {
        // Restart is set as the mode, but the cancel button is then hidden; the success icon is
        // what triggers the restart.
        statusText = "Total Scanned " + totalFilesScanned + "\nApp needs to restart to load new file.";
        handler.post(updateStatusRunnable);
        handler.post(new Runnable() {
            @Override
            public void run() {
                titleView.setText("Scan Complete");
                cancelButton.setTag("Restart");
                cancelButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                successIcon.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_button:
                startContainer.setVisibility(View.GONE);
                progressContainer.setVisibility(View.VISIBLE);
                startScan();
                break;
            case R.id.cancel_button:
                // Tags are compared as strings, so the text set in onCreate and onScanComplete
                // must match these literals exactly.
                if (cancelButton.getTag().toString().equals("Close")) {
                    Log.d(TAG, "closing...");

                    finish();
                } else if (cancelButton.getTag().toString().equals("Cancel")) {
                    Log.d(TAG, "canceling...");
                    if (scanner != null) {
                        scanner.cancel();
                    }
                } else if (cancelButton.getTag().toString().equals("Restart")) {
                    // Nothing is done in the restart state
                }
                break;
            case R.id.success_icon:
                AppRestarter.restart(MediaScanActivity.this);
                break;
        }
    }

    /**
     * Locates files off the main thread; onPreExecute and onPostExecute run on the main thread, so
     * scanFiles may create the scanner and change views directly.
     */
    private class ScanTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... params) {
            return locateFiles(params);
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            scanFiles(strings);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            titleView.setText("Locating Files");
        }

        /**
         * Combines primary storage with the second entry of StorageVolumes.listVolumes, whose
         * label is used as its root path. Example: primary null and secondary [x.mp3] gives
         * [x.mp3]; primary [a.mp3] and secondary empty gives [a.mp3]; both null gives null.
         */
        protected List<String> locateFiles(Void... params) {
            String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
            List<String> sdcardResult = findMp3Files(sdcard);
            List<String> sdcardExternal = null;
            List<Section> externalPaths = StorageVolumes.listVolumes(MediaScanActivity.this);
            if(externalPaths!=null && externalPaths.size()>1){
                sdcardExternal = findMp3Files(externalPaths.get(1).getLabel());
            }
            if(sdcardExternal!=null && sdcardExternal.size()>0) {
                // if primary storage could not be listed, the secondary volume's files are the result
                if (sdcardResult == null) {
                    return sdcardExternal;
                }
                sdcardResult.addAll(sdcardExternal);
            }
            return sdcardResult;
        }

        protected void scanFiles(List<String> files) {
            // If no files were found, no scanner starts and the scan completes at once.
            if (files != null && files.size() > 0) {
                // The activity is both the context and the listener, so scanner progress comes
                // back through onFileStarted, onFileScanned and onScanComplete.
                scanner = new MediaScannerWrapper(MediaScanActivity.this, files, MediaScanActivity.this);
                scanner.start();
                cancelButton.setVisibility(View.VISIBLE);
            } else {
                onScanComplete(0);
            }
        }
    }
}
