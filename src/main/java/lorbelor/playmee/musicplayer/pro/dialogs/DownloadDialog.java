/*
 * Downloads a URL into the artwork file for a given name while a dialog that ignores outside
 * touches is shown, then records the file in ArtworkCache. show creates the dialog and starts a
 * background thread; that thread reads the dialog's context, so dialog must be assigned before
 * startDownload runs. Results reach the listener through a Handler, so the callbacks run on the
 * thread that constructed this object.
 */
package lorbelor.playmee.musicplayer.pro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.adapters.common.StreamUtils;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkCache;
import lorbelor.playmee.musicplayer.pro.cache.ArtworkFile;
import lorbelor.playmee.musicplayer.pro.storage.Endpoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadDialog {
    private static final String TAG = DownloadDialog.class.getSimpleName();
    private Dialog dialog;
    private String url;
    private String fileName;
    private DownloadListener listener;
    private Handler handler;

    public interface DownloadListener {
        void onSuccess();
        void onFailure();
    }

    public DownloadDialog(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;

        // new Handler() binds to the current thread's Looper, so this constructor must run on a
        // thread that has one, normally the main thread.
        handler = new Handler();
    }

    public DownloadDialog setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Context context) {
        dialog = new ThemedDialog(context, 200);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialoge_download);

        startDownload();

        dialog.show();
    }

    private void startDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new ArtworkFile(dialog.getContext()).fileFor(fileName);

                    // An existing file is deleted first, and the result of that delete is only
                    // logged.
                    if (file.exists()) {
                        if (file.delete()) {
                            Log.d(TAG, file.getName() + " already existed and deleted");
                        } else {
                            Log.d(TAG, file.getName() + " does not exist");
                        }
                    }

                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    // Both timeouts are 30000 ms, which is 30 seconds; a stalled connection ends
                    // in the catch below and reports failure.
                    c.setConnectTimeout(30000);
                    c.setReadTimeout(30000);
                    c.setInstanceFollowRedirects(true);

                    // try-with-resources closes both streams, and the finally disconnects even
                    // when the copy throws.
                    try (InputStream is = c.getInputStream();
                         FileOutputStream os = new FileOutputStream(file)) {
                        StreamUtils.copy(is, os);
                    } finally {
                        c.disconnect();
                    }

                    Log.d(TAG, "Download complete, going to put it in map");
                    // The cache entry is added only after the whole body was copied; any exception
                    // from connecting onward skips it and reports failure instead.
                    ArtworkCache.getInstance(dialog.getContext()).putUrl(dialog.getContext(), new Endpoint(fileName, file.getAbsolutePath()));
                    notifySuccess();
                } catch (Exception x) {
                    x.printStackTrace();
                    notifyFailure();
                }
            }
        }).start();
    }

    private void notifySuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess();
                }
                // The dialog may already be closed, for example by the back key, so dismiss is
                // guarded.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }

    private void notifyFailure() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Failure only informs the listener; the dialog is left showing.
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }
}
