/*
 * Builds toast messages with a custom coloured TextView and keeps every shown toast in one static
 * list. A Message joins that list only when show is called, and cancelAll cancels the whole list
 * and then empties it.
 */
package lorbelor.playmee.musicplayer.pro.message;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Short on-screen messages in a MessageStyle; cancelAll removes every message still shown.
 */
public class MessageHelper {

    private static final List<Toast> shown = new ArrayList<>();

    /**
     * Starts a new round of messages: whatever an earlier round left on screen goes.
     */
    public static void init() {
        cancelAll();
    }

    public static Message make(Context context, String text, MessageStyle style) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(style.backgroundColor);
        // 12 dp converted to pixels; at a density of 2.0 this gives 24.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Pins the message to the top edge and stretches it across the full width.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        return new Message(toast);
    }

    public static Message makeText(Context context, String text, MessageStyle style) {
        return make(context, text, style);
    }

    public static void cancelAll() {
        for (Toast toast : shown) {
            toast.cancel();
        }
        // Emptied after cancelling, so the list only grows between calls to cancelAll.
        shown.clear();
    }

    public static class Message {
        private final Toast toast;

        Message(Toast toast) {
            this.toast = toast;
        }

        public void show() {
            // Only shown toasts are recorded, so a Message that is made but never shown is out of
            // reach of cancelAll.
            shown.add(toast);
            toast.show();
        }
    }
}
