package lorbelor.playmee.musicplayer.pro.mediascan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import java.util.List;

/**
 * Feeds a list of paths to the system media scanner one at a time, as audio. start connects, and
 * the connect callback scans the first path. Each completion callback advances index and scans the
 * next path until the list ends or cancel was called, then reports the count and disconnects.
 * Listener calls follow the same sequence.
 */
public class MediaScannerWrapper implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection;
    private String mimeType;
    private List<String> paths;
    private int index;

    public interface ScanListener {
        void onFileScanned(int index, int total, String path);
        void onScanComplete(int totalFilesScanned);
        void onFileStarted(String path);
    }

    private boolean cancelled;
    private ScanListener listener;

    public MediaScannerWrapper(Context context, List<String> paths, ScanListener listener) {
        this.paths = paths;
        this.mimeType = "audio/*";
        this.listener = listener;
        connection = new MediaScannerConnection(context, this);
    }

    public void start() {
        index = 0;
        connection.connect();
    }

    /**
     * Takes effect at the next completion; the file in progress still finishes.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onMediaScannerConnected() {
        if (index<paths.size()) {
            connection.scanFile(paths.get(index), mimeType);
            Log.w("MediaScannerWrapper", "media file scanned: "+paths.get(index));
            if (listener!=null) listener.onFileStarted(paths.get(index));
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        index++;
        if (index<paths.size() && !cancelled) {
            connection.scanFile(paths.get(index), mimeType);
            // index is 0-based, so index+1 is the position of the file now started: with 3 paths,
            // the first completion reports 2/3.
            if (listener!=null) listener.onFileScanned(index+1, paths.size(), paths.get(index));
        } else if (listener!=null) {
            listener.onScanComplete(index);
            connection.disconnect();
        }
    }
}
