package com.appodeal.ads;

import android.app.Activity;

/**
 * Stand-in for the Appodeal ads SDK (an ad service, not rebuilt here): it takes the settings and
 * serves no ads.
 */
public class Appodeal {

    public static void disableNetwork(Activity activity, String network) {
    }

    public static void disableLocationPermissionCheck() {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }
}
