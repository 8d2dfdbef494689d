/*
 * Asks whether to overwrite a playlist with a given name and hands the answer to a subclass.
 * showOverwriteDialog builds a themed dialog whose message is overwrite_message formatted with the
 * name. Each button dismisses the dialog first and then calls onOverwriteConfirmed or
 * onOverwriteCancelled, leaving the subclass to decide what overwriting means.
 */
package lorbelor.playmee.musicplayer.pro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.R;

public abstract class OverwriteConfirmer {

    protected abstract void onOverwriteConfirmed(String playlistName);

    protected abstract void onOverwriteCancelled();

    public void showOverwriteDialog(Context context, final String playlistName) {
        final Dialog dialog = new ThemedDialog(context, 200.0F);
        dialog.setContentView(R.layout.overwrite_dialog);
        TextView titleView = dialog.findViewById(R.id.title);

        // The playlist name is passed as the single format argument to overwrite_message.
        titleView.setText(String.format(context.getString(R.string.overwrite_message), playlistName));

        dialog.findViewById(R.id.dBOK)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        onOverwriteConfirmed(playlistName);
                    }
                });

        dialog.findViewById(R.id.dBCancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        onOverwriteCancelled();
                    }
                });

        dialog.show();
    }


}
