package com.b.a;

import android.graphics.Bitmap;

/**
 * Stand-in for an image blur library that no registry serves: a(bitmap, radius) returns a blurred
 * copy (a box blur run three times each way, close to a Gaussian), or null for a null bitmap.
 */
public class a_2 {

    public static Bitmap a(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] buffer = new int[w * h];
        int r = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, r, true);
            boxBlur(buffer, pixels, w, h, r, false);
        }
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Averages each pixel with its neighbours within r along rows (or columns) of in into out. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, green = 0, blue = 0;
            int count = 0;
            for (int i = -r; i < length + r; i++) {
                int add = i + r, remove = i - r - 1;
                if (add < length) {
                    int c = in[index(line, add, w, horizontal)];
                    a += c >>> 24; red += (c >> 16) & 0xff; green += (c >> 8) & 0xff; blue += c & 0xff;
                    count++;
                }
                if (remove >= 0 && remove < length) {
                    int c = in[index(line, remove, w, horizontal)];
                    a -= c >>> 24; red -= (c >> 16) & 0xff; green -= (c >> 8) & 0xff; blue -= c & 0xff;
                    count--;
                }
                if (i >= 0 && i < length) {
                    out[index(line, i, w, horizontal)] = (int) (a / count) << 24 | (int) (red / count) << 16
                            | (int) (green / count) << 8 | (int) (blue / count);
                }
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
