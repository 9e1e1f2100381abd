/*
 * An Animation that resolves its x start, x end and arc height against the view and parent sizes
 * in initialize, then sets a translation from them on each frame.
 */
package com.cysalor.sssq.customui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view along x from one place to another while it rises and falls on an arc:
 * the y offset is 0 at both ends and arcY half way.
 */
public class ArcTranslate extends Animation
{
    private final int fromXType;
    private final float fromXValue;
    private final int toXType;
    private final float toXValue;
    private final int arcYType;
    private final float arcYValue;

    private float fromX;
    private float toX;
    private float arcY;

    public ArcTranslate(int duration, int fromXType, float fromXValue, int toXType, float toXValue, int arcYType, float arcYValue)
    {
        this.fromXType = fromXType;
        this.fromXValue = fromXValue;
        this.toXType = toXType;
        this.toXValue = toXValue;
        this.arcYType = arcYType;
        this.arcYValue = arcYValue;
        setDuration(duration);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        // Each type is one of Animation's ABSOLUTE, RELATIVE_TO_SELF or RELATIVE_TO_PARENT,
        // resolved by resolveSize. The x values use widths and the arc uses heights.
        fromX = resolveSize(fromXType, fromXValue, width, parentWidth);
        toX = resolveSize(toXType, toXValue, width, parentWidth);
        arcY = resolveSize(arcYType, arcYValue, height, parentHeight);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        float dx = fromX + (toX - fromX) * interpolatedTime;
        // 4t(1−t) is 0 at t = 0 and t = 1 and 1 at t = 0.5. With arcY of -100, the view is 100 px
        // up at half time and 75 px up at t = 0.25.
        float dy = 4 * interpolatedTime * (1 - interpolatedTime) * arcY;
        t.getMatrix().setTranslate(dx, dy);
    }
}
