package lorbelor.playmee.musicplayer.pro.promo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import lorbelor.playmee.musicplayer.pro.R;
import lorbelor.playmee.musicplayer.pro.settings.AppPrefs;

import java.util.Random;

public class AlbumArtHelper {

    private static final int[] DEFAULT_ART = {R.drawable.a1, R.drawable.a2, R.drawable.a3,
            R.drawable.a4, R.drawable.a5, R.drawable.a6, R.drawable.a7, R.drawable.a8};

    /**
     * One of the bundled default album arts, picked at random.
     */
    public static int randomAlbumArtRes() {
        return DEFAULT_ART[new Random().nextInt(DEFAULT_ART.length)];
    }

    /**
     * The default art behind the player: the background chosen in the settings, else one of the
     * bundled ones at random (AppPrefs.getBgResId).
     */
    public static Bitmap randomDefaultArt(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), AppPrefs.getBgResId(context));
    }

    /**
     * A gray copy of the bitmap, or null for null.
     */
    public static Bitmap toGrayscale(Bitmap source) {
        if (source == null) {
            return null;
        }
        Bitmap gray = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(source, 0, 0, paint);
        return gray;
    }
}
