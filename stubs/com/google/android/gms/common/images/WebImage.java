package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * Stand-in for the Google Play services WebImage: an image URL in Cast metadata.
 */
public class WebImage {
    public WebImage(Uri url) {
    }
}
