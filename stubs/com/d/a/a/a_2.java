package com.d.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.d.a.a.a.b_2;
import com.d.a.a.a.d_2;

/**
 * Stand-in for an app-rating prompt library that no registry serves (the code calls it under
 * these names). a(store) and a(type) set it up; a() counts this launch and, on the third
 * launch unless answered before, shows a dialog that opens the store page.
 */
public class a_2 {
    private static final int LAUNCHES_BEFORE_PROMPT = 3;
    private final Context context;
    private d_2 store = d_2.GOOGLE_PLAY;
    private b_2 type = b_2.DIALOG;

    public a_2(Context context) {
        this.context = context;
    }

    public a_2 a(d_2 store) {
        this.store = store;
        return this;
    }

    public a_2 a(b_2 type) {
        this.type = type;
        return this;
    }

    public void a() {
        final SharedPreferences prefs = context.getSharedPreferences("rate_prompt", Context.MODE_PRIVATE);
        int count = prefs.getInt("launches", 0) + 1;
        prefs.edit().putInt("launches", count).apply();
        if (count < LAUNCHES_BEFORE_PROMPT || prefs.getBoolean("answered", false) || type != b_2.DIALOG) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("answered", true).apply();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (android.content.ActivityNotFoundException e) {
                            // no store app on this device
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("answered", true).apply();
                    }
                })
                .setNeutralButton("Later", null)
                .show();
    }
}
