/*
 * Shows a one-button dialog with the heading and message passed to the constructor. show builds
 * the ThemedDialog and fills its text views; onClick closes it when OK is tapped.
 */
package lorbelor.playmee.musicplayer.pro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.R;

public class InfoDialog implements View.OnClickListener {
    private static final String TAG = InfoDialog.class.getSimpleName();
    private String message;
    private String heading;
    private Dialog dialog;

    public InfoDialog(String heading, String message) {
        this.heading = heading;
        this.message = message;
    }

    public void show(Context context) {
        dialog = new ThemedDialog(context, 200);
        dialog.setContentView(R.layout.dialoge_info);

        dialog.setTitle(context.getResources().getString(R.string.restart));
        TextView headingView = dialog.findViewById(R.id.heading);
        headingView.setText(heading);
        TextView messageView = dialog.findViewById(R.id.msg);
        messageView.setText(message);
        dialog.findViewById(R.id.dBOK).setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the OK button has this listener, so no other id reaches here; tapping it just
        // dismisses, with no callback to the caller.
        switch (v.getId()) {
            case R.id.dBOK:
                dialog.dismiss();
                break;
        }
    }
}
