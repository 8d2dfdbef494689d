package com.google.android.gms.cast;

import android.os.Bundle;

/**
 * Stand-in for the Google Cast SDK's CastDevice: the device a MediaRouter route stands for,
 * carried in the route's extras.
 */
public class CastDevice {
    static final String EXTRA_NAME = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";
    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        return extras == null || !extras.containsKey(EXTRA_NAME) ? null
                : new CastDevice(extras.getString(EXTRA_NAME));
    }

    public Bundle toBundle() {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_NAME, friendlyName);
        return extras;
    }
}
