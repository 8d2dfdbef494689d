/*
 * Shows a chooser with three source buttons and reports which was tapped. show builds a fresh
 * ThemedDialog and wires each button to this object; onClick hands the tapped view's id to the
 * listener, if set, then dismisses.
 */
package lorbelor.playmee.musicplayer.pro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import lorbelor.playmee.musicplayer.pro.R;

public class AlbumArtSourceDialog implements View.OnClickListener {
    private static final String TAG = AlbumArtSourceDialog.class.getSimpleName();
    private Dialog dialog;
    private SourceListener listener;

    public interface SourceListener {
        void onSourceSelected(int viewId);
    }

    public AlbumArtSourceDialog(SourceListener listener) {
        this.listener = listener;
    }

    public void show(Context context) {
        dialog = new ThemedDialog(context, 200);
        dialog.setContentView(R.layout.album_art_source_chooser);

        dialog.findViewById(R.id.facebook).setOnClickListener(this);
        dialog.findViewById(R.id.instagram).setOnClickListener(this);
        dialog.findViewById(R.id.gallery).setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onSourceSelected(v.getId());
        }
        this.dialog.dismiss();
    }
}
