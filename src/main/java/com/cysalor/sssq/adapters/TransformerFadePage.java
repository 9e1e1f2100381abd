/*
 * Fades pager pages as they move away from the centre.
 */
package com.cysalor.sssq.adapters;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class TransformerFadePage implements ViewPager.PageTransformer{

    @Override
    public void transformPage(View page, float position) {
        float normalizedposition = Math.abs(position);
        // AccelerateInterpolator with factor 3 returns input to the sixth power. The centred page
        // (position 0) stays fully opaque, a page at position 0.5 gets alpha 0.015625, and a page
        // at 1 gets 0.
        AccelerateInterpolator basic = new AccelerateInterpolator(3);
        page.setAlpha(basic.getInterpolation(1-normalizedposition));
    }
}
