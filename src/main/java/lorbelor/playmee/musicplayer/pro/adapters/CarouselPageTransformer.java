/*
 * Shrinks, fades and recentres ViewPager pages by their scroll offset, so the neighbours of the
 * centred page look smaller and dimmer, and hides pages that are more than one page width away.
 */
package lorbelor.playmee.musicplayer.pro.adapters;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CarouselPageTransformer implements ViewPager.PageTransformer {

    private static float minScale = 0.85f;
    private static float minAlpha = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        int pagerWidth = page.getWidth();
        int pagerHeight = page.getHeight();

        if (position < -1) {
            page.setAlpha(0);

        } else if (position <= 1) {
            float scaleFactor = Math.max(minScale, 1 - Math.abs(position));

            float verticalMargin = pagerHeight * (1 - scaleFactor) / 2;
            float horizontalMargin = pagerWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                // Left-side pages shift right and right-side pages shift left, which pulls the
                // scaled pages toward the centre. With width 1000, height 600 and scale 0.9, the
                // margins are 50 and 30, so the shift is ±35.
                page.setTranslationX(horizontalMargin - verticalMargin / 2);

            } else {
                page.setTranslationX(-horizontalMargin + verticalMargin / 2);
            }

            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

            // Alpha maps the scale range 0.85..1 onto 0.5..1. For example, scale 0.9 gives 0.5 +
            // 0.05/0.15 × 0.5 ≈ 0.67.
            page.setAlpha(minAlpha + (scaleFactor - minScale) /
                    (1 - minScale) * (1 - minAlpha));

        } else {
            page.setAlpha(0);
        }
    }
}
