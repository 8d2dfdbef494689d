/*
 * Renames one MediaStore audio playlist through a small themed dialog. show builds the dialog and
 * prefills its text field with the playlist's current name. Both buttons route to onClick, and OK
 * runs savePlaylistName, which updates the playlist row matching the playlist's id and reports the
 * outcome through the optional listener. show must run before any click or save, because those use
 * the dialog field it sets.
 */
package lorbelor.playmee.musicplayer.pro.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;

public class EditPlaylistDialog implements View.OnClickListener {

    private Playlist playlist;
    private PlaylistEditListener listener;
    private Dialog dialog;

    public EditPlaylistDialog(Playlist listItem) {
        playlist = listItem;
    }

    /**
     * Returns this so the call can be chained after the constructor. Without a listener the dialog
     * still saves but reports nothing.
     */
    public EditPlaylistDialog setListener(PlaylistEditListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Context context) {

        dialog = new ThemedDialog(context, 200.0F);
        dialog.setContentView(R.layout.dialog_edit_playlist);

        EditText playlistEdit = dialog.findViewById(R.id.ti);
        playlistEdit.setText(playlist.getPlaylistName());
        playlistEdit.requestFocus(playlist.getPlaylistName().length());

        dialog.findViewById(R.id.dBOK).setOnClickListener(this);
        dialog.findViewById(R.id.dBCancel).setOnClickListener(this);

        dialog.show();
    }

    /**
     * An empty field does nothing and leaves the dialog open. The update selects by _ID, so if no
     * row matches, for example because the playlist no longer exists, the result is 0 rows and the
     * failure path runs.
     */
    private void savePlaylistName() {
        EditText playlistEdit = dialog.findViewById(R.id.ti);
        if (playlistEdit != null) {
            if (playlistEdit.getText().length() > 0) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.NAME, playlistEdit.getText().toString());
                int rows = dialog.getContext().getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                        values, MediaStore.Audio.Playlists._ID + "=?",
                        new String[]{String.valueOf(playlist.getPlaylistId())});
                if (rows > 0)
                    notifySaved(playlistEdit.getText().toString());
                else
                    notifySaveFailed("Failed to updated playlist name.");
            }
        }
    }

    /**
     * The dialog is dismissed first, so it closes whether or not a listener is set.
     */
    private void notifySaved(String name) {
        dialog.dismiss();
        if (listener != null)
            listener.onPlaylistRenamed(playlist, name);
    }

    private void notifySaveFailed(String message) {
        dialog.dismiss();
        if (listener != null)
            listener.onPlaylistRenameFailed(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dBOK:
                savePlaylistName();
                break;
            case R.id.dBCancel:
                dialog.dismiss();
                break;
        }
    }

    public interface PlaylistEditListener {
        void onPlaylistRenamed(Playlist playlist, String newName);

        void onPlaylistRenameFailed(String message);
    }
}
