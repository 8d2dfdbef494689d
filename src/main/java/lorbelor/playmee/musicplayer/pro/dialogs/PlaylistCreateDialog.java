/*
 * Creates a MediaStore playlist holding one or more tracks and asks before replacing one with the
 * same name. show opens the name dialog, and OK runs savePlaylist, which calls insertPlaylist to
 * add the playlist row and its members. When no positive id comes back, or the insert throws
 * SQLiteConstraintException, the inherited showOverwriteDialog asks the user. Confirming runs
 * replacePlaylist, which deletes playlists with that name and inserts again. Outcomes reach the
 * optional listener after the dialog is dismissed.
 */
package lorbelor.playmee.musicplayer.pro.dialogs;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.MediaTrack;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;

import java.util.ArrayList;
import java.util.List;

public class PlaylistCreateDialog extends OverwriteConfirmer implements View.OnClickListener {

    private static final String TAG = PlaylistCreateDialog.class.getSimpleName();
    private List<MediaTrack> songs;
    private PlaylistCreateListener listener;
    private Dialog dialog;

    public PlaylistCreateDialog(List<MediaTrack> songItemList) {
        songs = songItemList;
    }

    /**
     * Wraps the single track in a one-element list so insertPlaylist handles both constructors
     * alike.
     */
    public PlaylistCreateDialog(MediaTrack song) {
        songs = new ArrayList<>();
        songs.add(song);
    }

    public PlaylistCreateDialog setListener(PlaylistCreateListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Context context) {
        dialog = new ThemedDialog(context, 200.0F);
        dialog.setContentView(R.layout.dialog_create_new_playlist);

        dialog.findViewById(R.id.dBOK).setOnClickListener(this);
        dialog.findViewById(R.id.dBCancel).setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dBCancel:
                if (dialog.isShowing())
                    dialog.dismiss();
                break;
            case R.id.dBOK:
                savePlaylist();
                break;
        }
    }

    /**
     * An empty name does nothing and keeps the dialog open. A positive id means the row and its
     * members were inserted, and the Playlist built here carries that id and name to the listener.
     */
    private void savePlaylist() {
        EditText playlistEdit = dialog.findViewById(R.id.save_as);
        if (playlistEdit != null) {
            if (playlistEdit.getText().length() > 0) {
                try {
                    String name = playlistEdit.getText().toString();
                    long id = insertPlaylist(name);
                    if (id > 0) {
                        Playlist playlist = new Playlist();
                        playlist.setPlaylistId(id);
                        playlist.setPlaylistName(name);
                        playlist.setType(3);
                        notifyCreated(playlist);
                    } else showOverwriteDialog(dialog.getContext(), playlistEdit.getText().toString());
                } catch (SQLiteConstraintException e) {
                    e.printStackTrace();
                    showOverwriteDialog(dialog.getContext(), playlistEdit.getText().toString());
                }
            }
        }
    }

    /**
     * Deletes every playlist row whose name equals playlistName, then inserts a fresh one with the
     * current tracks. If nothing was deleted, or the new insert yields no positive id, the failure
     * callback runs instead.
     */
    private void replacePlaylist(String playlistName) {
        ContentResolver resolver = dialog.getContext().getContentResolver();

        int rowsDeleted = resolver.delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists.NAME + " =? ",
                new String[]{playlistName});

        if (rowsDeleted > 0) {
            long id = insertPlaylist(playlistName);
            if (id > 0) {
                Playlist playlist = new Playlist();
                playlist.setPlaylistId(id);
                playlist.setPlaylistName(playlistName);
                playlist.setType(3);
                notifyCreated(playlist);
            } else notifyCreateFailed();
        } else notifyCreateFailed();
    }

    private void notifyCreateFailed() {
        dialog.dismiss();
        if (listener != null)
            listener.onPlaylistCreateFailed("Failed to create playlist because of an error, please try again!");
    }

    private void notifyCreated(Playlist playlist) {
        dialog.dismiss();
        if (listener != null)
            listener.onPlaylistCreated(playlist);
    }

    /**
     * Returns -1 when the insert yields no uri; otherwise it returns the id parsed from the uri's
     * last path segment. Members are inserted only when that id is positive.
     */
    private long insertPlaylist(String playlistName) {
        ContentResolver resolver = dialog.getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, playlistName);
        values.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
        long playlistId = -1;
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        Log.d(TAG, "Playlist Uri: " + uri);
        if (uri != null)
            playlistId = Long.parseLong(uri.getLastPathSegment());
        Log.d(TAG, "Playlist Id: " + playlistId);
        if (playlistId > 0) {
            // Members get PLAY_ORDER in list order starting at 1, so three tracks become orders 1,
            // 2 and 3, each with its track id as AUDIO_ID. All of them go in one bulkInsert.
            ContentValues[] songsValues = new ContentValues[songs.size()];
            Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            for (int i = 0; i < songs.size(); i++) {
                songsValues[i] = new ContentValues();
                songsValues[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs.get(i).getTrackId());
                songsValues[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i + 1);
            }
            resolver.bulkInsert(playlistUri, songsValues);
        }
        return playlistId;
    }

    @Override
    protected void onOverwriteConfirmed(String playlistName) {
        replacePlaylist(playlistName);
    }

    @Override
    protected void onOverwriteCancelled() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    public interface PlaylistCreateListener {
        void onPlaylistCreated(Playlist playlist);

        void onPlaylistCreateFailed(String message);
    }
}
