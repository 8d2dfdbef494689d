/*
 * Wraps a PopupWindow for menu subclasses. The constructor creates the window and fetches the
 * WindowManager, and setContentView stores the view. preShow applies a transparent, wrap-content,
 * focusable and outside-touchable setup and reattaches the stored view.
 */
package lorbelor.playmee.musicplayer.pro.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Holds the PopupWindow a menu shows its content view in; a subclass that is a dismiss listener
 * hears each dismissal.
 */
public class BasePopupWindow {

    protected Context context;
    protected PopupWindow popupWindow;
    protected View contentView;
    protected WindowManager windowManager;

    public BasePopupWindow(Context context) {
        this.context = context;
        popupWindow = new PopupWindow(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A subclass that implements OnDismissListener is registered automatically, with no extra
        // call needed in its own constructor.
        if (this instanceof PopupWindow.OnDismissListener) {
            popupWindow.setOnDismissListener((PopupWindow.OnDismissListener) this);
        }
    }

    public void setContentView(View view) {
        contentView = view;
        popupWindow.setContentView(view);
    }

    protected void preShow() {
        // A background drawable, even a transparent one, is what lets touches outside close the
        // popup on older Android versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Reapplies the stored view, so setContentView must have been called before preShow.
        popupWindow.setContentView(contentView);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
