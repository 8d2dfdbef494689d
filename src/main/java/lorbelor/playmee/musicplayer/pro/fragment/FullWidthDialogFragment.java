/*
 * Dialog fragment whose dialog has no title bar and, every time it resumes, spans the full screen
 * width, wraps its content height, uses the dialogbg background and dims what lies behind it. The
 * title is removed once, when the dialog is built, and the window attributes are set again on each
 * resume.
 */
package lorbelor.playmee.musicplayer.pro.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import lorbelor.playmee.musicplayer.pro.R;

/**
 * This class overwrites {@link DialogFragment}'s {@link #onResume()} to show dialogs
 * in fullscreen width.
 */
public class FullWidthDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The base class builds the dialog first, so the title feature is requested on a dialog
        // that already exists.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        /* Remove dialog title */
        if (dialog.getWindow() != null) {
            // A window feature must be requested before content is set on the window, and
            // DialogFragment sets the dialog's content only after onCreateDialog returns.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onResume() {
        // The window attributes are set before super.onResume.
        if (this.getDialog().getWindow() != null) {
            Window window = this.getDialog().getWindow();
            WindowManager.LayoutParams attr = this.getDialog().getWindow().getAttributes();
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attr);
            window.setBackgroundDrawableResource(R.drawable.dialogbg);
            WindowManager.LayoutParams params = window.getAttributes();
            // The dim amount only has an effect together with FLAG_DIM_BEHIND, which is added on
            // the following line.
            params.dimAmount = 0.8f;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        super.onResume();
    }
}
