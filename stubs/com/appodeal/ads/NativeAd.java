package com.appodeal.ads;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Stand-in for the Appodeal ad SDK's native ad (the SDK is not served by any registry). The
 * stand-in SDK delivers no ads, so nothing creates one; it holds only the members the list
 * adapters call.
 */
public class NativeAd {
    private String title;
    private String callToAction;
    private float rating;
    private Bitmap icon;

    public String getTitle() {
        return title;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public float getRating() {
        return rating;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void registerViewForInteraction(View view) {
    }
}
