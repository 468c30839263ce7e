package app.ui.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Turns the pages over around their vertical axis in place: the leaving page shows until the
 * half-way point, then the arriving one.
 */
public class FlipHorizontalTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Cancels the pager's sliding so both pages turn at the same spot.
        page.setTranslationX(-position * page.getWidth());
        page.setRotationY(180f * position);
        page.setAlpha(Math.abs(position) < 0.5f ? 1f : 0f);
    }
}
