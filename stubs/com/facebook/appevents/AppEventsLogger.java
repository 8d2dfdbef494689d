package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger (analytics of a sign-in service, not rebuilt
 * here): events with a name go to the log only.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logSdkEvent(String eventName, Double valueToSum, Bundle parameters) {
        if (eventName != null) {
            Log.d(TAG, eventName);
        }
    }
}
