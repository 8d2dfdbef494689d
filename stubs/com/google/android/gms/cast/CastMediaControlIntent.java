package com.google.android.gms.cast;

/**
 * Stand-in for the Google Cast SDK's CastMediaControlIntent (not served for the support library).
 * categoryForCast(appId) is the MediaRouter control category of Cast devices running that app.
 */
public final class CastMediaControlIntent {
    public static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    public static String categoryForCast(String applicationId) {
        return CATEGORY_CAST + "/" + applicationId;
    }
}
