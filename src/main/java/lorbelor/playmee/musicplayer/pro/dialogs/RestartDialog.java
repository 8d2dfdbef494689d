package lorbelor.playmee.musicplayer.pro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.promo.AppRestarter;

/**
 * Displays dialog to inform the user that an action requires an app restart.
 */
public class RestartDialog implements View.OnClickListener {
    private static final String TAG = RestartDialog.class.getSimpleName();

    /**
     * 1 = full screen, 2 = language change, 3 = generic restart message. Any other mode leaves the
     * message text empty rather than failing.
     */
    private int mode;

    private Dialog dialog;

    private Listener listener;

    /**
     * Constructor
     * @param mode 1 = full screen, 2 = language change, 3 = generic restart message
     */
    public RestartDialog(int mode) {
        this.mode = mode;
    }

    /**
     * Sets the dialog listener
     * @param listener the instance of {@link Listener}
     * @return this
     */
    public RestartDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Displays the dialog
     * @param context the context
     */
    public void show(Context context) {
        dialog = new ThemedDialog(context, 200.0F);
        dialog.setContentView(R.layout.dialoge_exit);
        dialog.setTitle(context.getResources().getString(R.string.restart));

        TextView title = dialog.findViewById(R.id.title);
        String titleText = "";
        if (mode == 1) {
            titleText = context.getString(R.string.restart_full_screen);
        } else if (mode == 2) {
            titleText = context.getString(R.string.restart_language_change);
        } else if (mode == 3) {
            titleText = "App needs to restart for changes to take effect.";
        }
        title.setText(titleText);

        // Both buttons route to onClick, which tells them apart by view id, so these ids must
        // match the cases there.
        dialog.findViewById(R.id.dBOK).setOnClickListener(this);
        dialog.findViewById(R.id.dBCancel).setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dBOK: // Restart the app
                // Only Cancel dismisses here and notifies the listener; OK hands control to
                // AppRestarter and does neither.
                AppRestarter.restart(dialog.getContext());
                break;

            case R.id.dBCancel: // Do nothing - just close the dialog
                // The dialog is dismissed first, then the listener is told.
                dialog.dismiss();

                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }

    /**
     * Interface implemented by an object that wishes to listen to events in {@link RestartDialog}
     */
    public interface Listener {
        /**
         * The dialog was cancelled
         */
        void onCancel();
    }
}
