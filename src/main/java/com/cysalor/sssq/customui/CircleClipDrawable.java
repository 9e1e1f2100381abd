/*
 * A ring-shaped progress drawable: a full circle in the background paint, with an arc in the
 * progress paint drawn over it, both as strokes ringWidth wide. setProgress turns a fraction into
 * the sweep in degrees that draw uses. setRed only takes effect on the next setProgress call.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.cysalor.sssq.R;

public class CircleClipDrawable extends Drawable {
  private Paint barBackgroundPaint;
  private Paint barProgressPaint;
  private int   progress = 0;
  private int ringWidth = 0;
  private boolean setRed = false;
  private float fraction;

  public CircleClipDrawable(int ringwidth, int backcolor, int color) {
    barBackgroundPaint = new Paint();
    barProgressPaint = new Paint();
    this.ringWidth = ringwidth;
    barBackgroundPaint.setColor(backcolor);
    setUpPaint(barBackgroundPaint);

    barProgressPaint.setColor(color);
    setUpPaint(barProgressPaint);

  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    RectF arcBounds = new RectF(bounds);

    // Insets by half the stroke so the ring stays inside the bounds. With ringWidth 10 and bounds
    // 100 wide, offset is 5, radius is 45, and the arc box runs from 5 to 95.
    int offset = ringWidth / 2;
    int radius = (bounds.right / 2) - offset;

    arcBounds.left = offset;
    arcBounds.top = offset;
    arcBounds.right -= offset;
    arcBounds.bottom -= offset;
    canvas.drawCircle(bounds.right / 2, bounds.bottom / 2, radius, barBackgroundPaint);
    // Starting at -90 degrees puts the start of the arc at the top, and the sweep runs clockwise.
    canvas.drawArc(arcBounds, -90, progress, false, barProgressPaint);
  }

  @Override
  public void setAlpha(int i) {
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
  }

  @Override
  public int getOpacity() {
    return 0;
  }

  public void setProgress(Context context, float progress) {
    this.fraction = progress;
    // A fraction of 0.25 becomes 90 degrees; the cast truncates toward zero.
    this.progress = (int) (360 * progress);
    if(setRed){
      barProgressPaint.setColor(context.getResources().getColor(R.color.bar_red));
    }
  }

  public void setRed(boolean red){
    setRed = red;
  }

  public void setUpPaint(Paint paint){
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(ringWidth);
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
  }

  public void setBarWidth(int barwidth){
    // Changes the inset used by draw; the paints keep the stroke width they got from setUpPaint
    // unless it is called again.
    ringWidth = barwidth;
  }

  public float getFraction(){
    return fraction;
  }
}
