/*
 * Pill-shaped text view that shows a match-ball count, or a mm:ss countdown with a timer badge
 * drawn over its left icon. setCount shows the count. startTimer starts a one-second
 * CountDownTimer whose ticks replace the text and turns the badge on. At the end the listener is
 * told, the badge is hidden and 00:00 is shown. onSizeChanged places the badge, and
 * onDetachedFromWindow cancels a running timer.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;

import com.cysalor.sssq.R;
import com.zendenia.internal.customui.FontTextView;

public class MatchBallView extends FontTextView
{

    private Drawable matchBallDrawable;
    private CountDownTimer countDownTimer;
    private Bitmap badge;

    private long time;
    private Rect bitmapBounds = new Rect();
    private int count = 0;
    private TimerListener timerListener;
    private boolean showbadge = false;

    public MatchBallView(Context context)
    {
        super(context);
        init();
    }

    public MatchBallView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public MatchBallView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        this.matchBallDrawable = getResources().getDrawable(R.drawable.matchballs_icon_pill);
        // Setting drawables with intrinsic bounds gives matchBallDrawable bounds of its own size,
        // which onSizeChanged reads to place the badge.
        this.setCompoundDrawablesWithIntrinsicBounds(this.matchBallDrawable, null, getResources().getDrawable(R.drawable.plus_icon_pill), null);
        badge = BitmapFactory.decodeResource(getResources(), R.drawable.icon_lobby_matchball_timer);
    }

    /**
     * Lets the owner react when the countdown reaches zero.
     */
    public interface TimerListener {
        void onMatchBallTimerFinish();
    }

    public void setTimerListener(TimerListener timerListener) {
        this.timerListener = timerListener;
    }

    public void setCount(int count) {
        this.count = count;
        this.setText(Integer.toString(count));
    }

    private CountDownTimer getTimer(long timeToGo) {
        return new CountDownTimer(timeToGo, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Minutes are not wrapped into hours: 125000 ms gives 02:05 and 3725000 ms gives
                // 62:05.
                String timeText = String.format("%02d:%02d", millisUntilFinished / 60000, millisUntilFinished / 1000 % 60);
                setText(timeText);
            }

            @Override
            public void onFinish() {
                // The listener may be null; the badge and text are reset either way.
                if(timerListener != null) {
                    timerListener.onMatchBallTimerFinish();
                }
                showbadge = false;
                invalidate();
                setText("00:00");
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // custom draw the icon with padding
        if(showbadge) {
            // bitmapBounds comes from onSizeChanged. With a null paint the badge is drawn
            // unfiltered, scaled to those bounds.
            canvas.drawBitmap(badge, null, bitmapBounds, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if(w != oldw || h != oldh) {
            Rect viewRect = new Rect();
            viewRect.right = w;
            viewRect.bottom = h;

            // Starts from the top-left corner at the badge's native size.
            Gravity.apply(Gravity.TOP | Gravity.LEFT, badge.getWidth(), badge.getHeight(), viewRect, bitmapBounds);

            // move the bounds to include padding and overlap the pill icon
            int xOffset = (matchBallDrawable.getBounds().width() - badge.getWidth() / 2);
            xOffset += this.getPaddingLeft();

            bitmapBounds.left += xOffset;
            bitmapBounds.right += xOffset;

            // Half the top padding moves the badge down.
            int yOffset = this.getPaddingTop() / 2;
            bitmapBounds.top += yOffset;
            bitmapBounds.bottom += yOffset;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops ticks that would otherwise keep calling setText on a detached view.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The time is in milliseconds, as CountDownTimer expects.
     */
    public void startTimer(long timeToLastMatchBall) {
        this.time = timeToLastMatchBall;
        countDownTimer = getTimer(time);
        countDownTimer.start();
        // The badge shows from now until onFinish clears it.
        showbadge = true;
        this.invalidate();
    }

}
