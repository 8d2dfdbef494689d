/*
 * Asks the user to confirm removing one playlist and, on OK, deletes its row from the MediaStore
 * playlists table by id. show fills the message with the playlist name; onClick routes OK to
 * deletePlaylist, whose deleted-row count decides between onDeleted and onCancelled.
 */
package lorbelor.playmee.musicplayer.pro.dialogs;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.classes.Playlist;

public class PlaylistDeleteDialog implements View.OnClickListener {
    private static final String TAG = PlaylistDeleteDialog.class.getSimpleName();
    private Dialog dialog;
    private Playlist playlist;
    private PlaylistDeleteListener listener;

    public interface PlaylistDeleteListener {
        void onDeleted(Playlist playlist);
        void onCancelled();
    }

    public PlaylistDeleteDialog(Playlist playlist) {
        this.playlist = playlist;
    }

    public PlaylistDeleteDialog setListener(PlaylistDeleteListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(Context context) {
        dialog = new ThemedDialog(context, 200);
        dialog.setContentView(R.layout.dialoge_delete);

        dialog.setTitle(context.getResources().getString(R.string.delete));
        TextView msg = dialog.findViewById(R.id.title);
        msg.setText(String.format(context.getResources().getString(R.string.f_confirm_delete), playlist.getPlaylistName()));

        dialog.findViewById(R.id.dBOK).setOnClickListener(this);
        dialog.findViewById(R.id.dBCancel).setOnClickListener(this);

        dialog.show();
    }

    private void deletePlaylist() {
        ContentResolver resolver = dialog.getContext().getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // Selects the row whose _ID equals the playlist id, passed as a bound argument: id 12
        // gives the selection _id=? with args {"12"}.
        String selection = MediaStore.Audio.Playlists._ID + "=?";
        String[] args = new String[] {
            String.valueOf(playlist.getPlaylistId())
        };

        int rowsDeleted = resolver.delete(uri, selection, args);

        // Zero rows, such as for an id already removed, is reported as onCancelled rather than
        // onDeleted; an exception from the resolver is not caught here.
        if (rowsDeleted > 0) {
            notifyDeleted();
        } else {
            notifyDeleteCancelled();
        }
    }

    private void notifyDeleted() {
        // Both notify methods dismiss before calling the listener, so the callback sees a closed
        // dialog.
        dialog.dismiss();

        if (listener != null) {
            listener.onDeleted(playlist);
        }
    }

    private void notifyDeleteCancelled() {
        dialog.dismiss();

        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dBCancel:
                // Cancel closes the dialog without calling the listener; onCancelled comes only
                // from a delete that removed no rows.
                dialog.dismiss();
                break;

            case R.id.dBOK:
                deletePlaylist();
                break;
        }
    }
}
