/*
 * Draws a scaled bitmap behind a ViewPager's pages and shifts it with the scroll position, so the
 * full image crosses the full page range. setBackgroundAsset decodes the image and invalidates the
 * view. onDraw computes the image's scaled width and its offset from getScrollX, then lets the
 * pager draw on top.
 */
package lorbelor.playmee.musicplayer.pro.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager over a background image that moves slower than the pages.
 */
public class ViewPagerParallax extends ViewPager {
    private Bitmap background;
    /**
     * Reused on every draw so onDraw allocates nothing.
     */
    private final Rect target = new Rect();

    public ViewPagerParallax(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundAsset(int drawableRes) {
        background = BitmapFactory.decodeResource(getResources(), drawableRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (background != null && getWidth() > 0 && getHeight() > 0) {
            // The image is scaled to the height; its extra width scrolls across all the pages.
            int width = Math.max(getWidth(), background.getWidth() * getHeight() / background.getHeight());
            int pages = getAdapter() == null ? 1 : Math.max(1, getAdapter().getCount());
            float progress = pages > 1 ? getScrollX() / (float) (getWidth() * (pages - 1)) : 0;
            // With a 1000 px view, a 1600 px scaled image and 3 pages, scrollX 1000 gives progress
            // 0.5 and left = 1000 - 300 = 700, so the visible slice starts 300 px into the image.
            int left = getScrollX() - (int) ((width - getWidth()) * progress);
            target.set(left, 0, left + width, getHeight());
            canvas.drawBitmap(background, null, target, null);
        }
        // The background is drawn first so the pager's own drawing lands on top of it.
        super.onDraw(canvas);
    }
}
