/*
 * Confirms and deletes one audio file or a list of them, then drops the matching MediaStore rows
 * by file path. The constructor used sets isMultiple, which decides whether song or songs is read;
 * onClick picks a route by that flag and by API level, using SdCardHelper document access from
 * Lollipop on and plain File deletion before it. Single deletes end in onDeleted or onFailed, list
 * deletes in onDeletedCount or onFailed, and every outcome dismisses the dialog first.
 */
package lorbelor.playmee.musicplayer.pro.dialogs;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.promo.SdCardHelper;

import java.io.File;
import java.util.List;

public class SongDeleteDialog implements View.OnClickListener {
    private static final String TAG = SongDeleteDialog.class.getSimpleName();
    private Dialog dialog;
    private MediaTrack song;
    private SongDeleteListener listener;
    private List<MediaTrack> songs;
    /**
     * True only for the list constructor, which leaves song null; otherwise songs is null.
     */
    private boolean isMultiple;

    public interface SongDeleteListener {
        void onDeleted(MediaTrack song);
        void onDeletedCount(int count);
        void onFailed();
    }

    public SongDeleteDialog(MediaTrack song) {
        this.song = song;
        this.isMultiple = false;
    }

    public SongDeleteDialog(List<MediaTrack> songs) {
        this.songs = songs;
        this.isMultiple = true;
    }

    public SongDeleteDialog setListener(SongDeleteListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Context context) {
        dialog = new ThemedDialog(context, 200);
        dialog.setContentView(R.layout.dialoge_delete);

        dialog.setTitle(context.getResources().getString(R.string.delete));
        TextView msg = dialog.findViewById(R.id.title);
        if (isMultiple) {
            // The list message is formatted with the number of tracks, the single one with the
            // track title.
            msg.setText(String.format(context.getString(R.string.f_confirm_delete_songs), songs.size()));
        } else {
            msg.setText(String.format(context.getResources().getString(R.string.f_confirm_delete), song.getTitle()));
        }

        dialog.findViewById(R.id.dBOK).setOnClickListener(this);
        dialog.findViewById(R.id.dBCancel).setOnClickListener(this);

        dialog.show();
    }

    /**
     * Fallback for deleteSongDocuments: returns true only when the file existed, was removed, and
     * the MediaStore delete that follows did not throw; every other case, exceptions included,
     * yields false.
     */
    private boolean deleteSong(MediaTrack song) {
        boolean deleted = false;

        try {
            File file = new File(song.getPath());
            if (file.exists()) {
                if (file.delete()) {
                    removeMediaStoreEntry(song.getPath());
                    deleted = true;
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }

        return deleted;
    }

    /**
     * A missing file, a refused delete and an exception all end in onFailed; the MediaStore row is
     * removed only after the file is gone.
     */
    private void deleteSongFile() {
        try {
            File file = new File(song.getPath());
            if (file.exists()) {
                if (file.delete()) {
                    removeSongFromMediaStore();
                    notifyDeleted();
                } else {
                    notifyFailed();
                }
            } else {
                notifyFailed();
            }
        } catch (Exception x) {
            x.printStackTrace();
            notifyFailed();
        }
    }

    private void deleteSongDocument() {
        try {
            // When SdCardHelper yields no document the plain File route runs instead, so its
            // outcome decides the callbacks.
            DocumentFile document = SdCardHelper.getDocumentFile(dialog.getContext(), new File(song.getPath()), false);
            if (document != null) {
                if (document.delete()) {
                    removeSongFromMediaStore();
                    notifyDeleted();
                } else {
                    notifyFailed();
                }
            } else {
                deleteSongFile();
            }
        } catch (Exception x) {
            x.printStackTrace();
            notifyFailed();
        }
    }

    /**
     * Reports the count even when it is 0, unlike deleteSongDocuments, which reports 0 as a
     * failure; a track that throws is skipped and the loop goes on.
     */
    private void deleteSongs(List<MediaTrack> songs) {
        int deletedCount = 0;

        for (MediaTrack song: songs) {
            try {
                File file = new File(song.getPath());
                if (file.exists()) {
                    if (file.delete()) {
                        removeMediaStoreEntry(song.getPath());
                        deletedCount++;
                    }
                }
            } catch (Exception x) {
                x.printStackTrace();
            }
        }

        notifyDeletedCount(deletedCount);
    }

    /**
     * Tries each track through its document and falls back to deleteSong when there is none or it
     * does not exist: of 3 tracks with 2 removed by either route, onDeletedCount(2) is sent.
     */
    private void deleteSongDocuments(List<MediaTrack> songs) {
        int deletedCount = 0;
        DocumentFile document;

        for (MediaTrack song: songs) {
            try {
                document = SdCardHelper.getDocumentFile(dialog.getContext(), new File(song.getPath()), false);
                if (document != null && document.exists()) {
                    Log.d("FileDelete", "Exeption" + " exists true");
                    if (document.delete()) {
                        removeMediaStoreEntry(song.getPath());
                        deletedCount++;
                    }
                } else {
                    if (deleteSong(song)) {
                        deletedCount++;
                    }
                }
            } catch (Exception x) {
                Log.d("FileDelete", "Exeption" + " exe " + x.getLocalizedMessage());
                x.printStackTrace();
            }
        }

        Log.d("FileDelete", "Exeption" + " deleted " + deletedCount);
        if (deletedCount > 0) {
            notifyDeletedCount(deletedCount);
        } else {
            notifyFailed();
        }
    }

    /**
     * Deletes every audio row whose DATA column equals the given path, bound as an argument; the
     * number of rows deleted is not checked.
     */
    private void removeMediaStoreEntry(String path) {
        ContentResolver resolver = dialog.getContext().getContentResolver();
        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.DATA + "=?";
        String[] args = new String[] {
            path
        };

        resolver.delete(audioUri, selection, args);
    }

    /**
     * Same query as removeMediaStoreEntry, but the path comes from the single-track field, so it
     * only suits the single-track routes.
     */
    private void removeSongFromMediaStore() {
        ContentResolver resolver = dialog.getContext().getContentResolver();
        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.DATA + "=?";
        String[] args = new String[] {
            song.getPath()
        };

        resolver.delete(audioUri, selection, args);
    }

    /**
     * Each notify method runs dismiss before the listener, so callbacks always see the dialog
     * closed.
     */
    private void notifyDeleted() {
        dialog.dismiss();

        if (listener != null) {
            listener.onDeleted(song);
        }
    }

    private void notifyDeletedCount(int count) {
        dialog.dismiss();

        if (listener != null) {
            listener.onDeletedCount(count);
        }
    }

    private void notifyFailed() {
        dialog.dismiss();

        if (listener != null) {
            listener.onFailed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dBCancel:
                dialog.dismiss();
                break;

            case R.id.dBOK:
                if (isMultiple) {
                    // Lollipop is API 21; from there the document routes run, and below it only
                    // direct File deletes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        deleteSongDocuments(songs);
                    } else {
                        deleteSongs(songs);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        deleteSongDocument();
                    } else {
                        deleteSongFile();
                    }
                }

                break;
        }
    }
}
