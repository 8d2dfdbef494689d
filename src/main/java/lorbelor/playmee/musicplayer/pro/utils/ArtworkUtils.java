package lorbelor.playmee.musicplayer.pro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import lorbelor.playmee.musicplayer.pro.R;

public class ArtworkUtils {

    /**
     * The placeholder shown for a track or album without art.
     */
    public static Bitmap getDefaultArtwork(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_art);
    }
}
