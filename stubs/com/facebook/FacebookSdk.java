package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (a sign-in service, not rebuilt here): initialising
 * does nothing.
 */
public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
