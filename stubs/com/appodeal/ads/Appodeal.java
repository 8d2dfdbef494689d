package com.appodeal.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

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

    /** Native ads ready to show: none, as this stand-in serves no ads. */
    public static List<NativeAd> getNativeAds(int count) {
        return new ArrayList<>();
    }
}
