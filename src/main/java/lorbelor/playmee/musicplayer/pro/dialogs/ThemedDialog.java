/*
 * Dialog in the app's style that spans the full width at a fixed height given in dp, on a
 * background drawable with the content behind it dimmed to 0.8.
 */
package lorbelor.playmee.musicplayer.pro.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import lorbelor.playmee.musicplayer.pro.R;

public class ThemedDialog extends Dialog {

    public ThemedDialog(@NonNull Context context, float heightDp) {
        super(context, R.style.playmee);

        Window window = getWindow();
        if (window != null) {
            // Converts dp to pixels with the display density and truncates the result: 200 dp at
            // density 2.75 gives 550 px, and at 1.5 gives 300 px.
            int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, getContext().getResources().getDisplayMetrics());

            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, heightInPixels);
            window.setBackgroundDrawableResource(R.drawable.dialogbg);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.dimAmount = 0.8f;
            window.setAttributes(layoutParams);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
