package com.cysalor.sssq.adapters;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller that scrolls in a fixed time whatever duration is asked for (slows the team pager's page changes).
 */
public class FixedSpeedScroller extends Scroller
{
    private static final int DURATION = 600;

    public FixedSpeedScroller(Context context, Interpolator interpolator)
    {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy)
    {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration)
    {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
