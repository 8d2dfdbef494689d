package a.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RatingBar;

/**
 * Stand-in for a feedback/rating prompt library that no registry serves (the code calls it under
 * these names). Builder: b(title), a(message), a(cancelable), b(stars needed for the store),
 * then a(launches) counts this launch and shows the prompt on the given launch: a rating bar;
 * enough stars open the store page, fewer open a mail to the feedback address.
 */
public class a_2 {
    private final Context context;
    private final String email;
    private String title;
    private String message;
    private boolean cancelable;
    private int storeStars;

    public a_2(Context context, String email) {
        this.context = context;
        this.email = email;
    }

    public a_2 b(String title) {
        this.title = title;
        return this;
    }

    public a_2 a(String message) {
        this.message = message;
        return this;
    }

    public a_2 a(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public a_2 b(int storeStars) {
        this.storeStars = storeStars;
        return this;
    }

    public void a(int launches) {
        SharedPreferences prefs = context.getSharedPreferences("support_prompt", Context.MODE_PRIVATE);
        int count = prefs.getInt("launches", 0) + 1;
        prefs.edit().putInt("launches", count).apply();
        if (count != launches) {
            return;
        }
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(ratingBar)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = ratingBar.getRating() >= storeStars
                                ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))
                                : new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            context.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException e) {
                            // no store or mail app on this device
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
