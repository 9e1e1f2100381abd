/*
 * A circular match clock view: it inflates a ring image and a text label, then drives them from an
 * Android CountDownTimer that ticks once per second. setDuration picks the period type and sets
 * the total run time, and start creates a TimerCounter over that time. Each tick writes the
 * elapsed time into currentDuration, redraws the ring's progress and updates the label. pause
 * cancels the counter and keeps currentDuration, resume builds a new counter for the time left,
 * and stop cancels and resets. When a counter finishes it stops the timer and calls the listener,
 * which must be set by then.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.zendenia.internal.tools.Utils;

public class Timer extends FrameLayout {

    /**
     * Period types passed to setDuration; they choose the label offset and how onTick and onFinish
     * draw the ring and label.
     */
    public static final int FIRST_HALF = 1;
    public static final int SECOND_HALF = 2;
    public static final int EXTRA_TIME = 3;
    public static final int OTHER_TIME = 4;
    public static final int INJURY_TIME = 5;
    public static final int PENALTIES = 6;
    public CircleClipDrawable circle;
    /**
     * Duration of the timer.
     */
    private int maxDuration = 45000;          // 45 seconds in msec
    private boolean paused;
    private boolean started;
    /**
     * Elapsed milliseconds, written on every tick as maxDuration minus the time still left; pause
     * keeps it and stop sets it back to zero.
     */
    private int currentDuration;
    ImageView imageView;
    private TextView textView;

    private Listener timerListener;


    public interface Listener {
        public void onTimerFinished();
    }

    public Timer(Context context) {
        super(context);
        inflateAndInit();
    }

    public Timer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateAndInit();
    }

    public Timer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateAndInit();
    }


    /**
     * Called from each constructor: the layout must be inflated before findViewById can bind the
     * ring image and label, and the ring drawable is then built with a 2 dp stroke converted to
     * pixels.
     */
    private void inflateAndInit() {
        inflate(getContext(), R.layout.ui_circle_timer, this);
        imageView = (ImageView) findViewById(R.id.imageview);
        textView = (TextView) findViewById(R.id.time_text);
        int barWidth = Utils.convertDp2Pixels(getContext(), 2);
        int barBackgroundColor = getResources().getColor(R.color.biscay);
        int barProgressColor = getResources().getColor(R.color.crayon_blue);
        circle = new CircleClipDrawable(barWidth, barBackgroundColor, barProgressColor);
        imageView.setImageDrawable(circle);
    }

    boolean isFlashing = false;
    boolean timerIsRunning = false;
    int pausedAt = 0;
    boolean offsetApplied = false;
    int type = 0;

    /**
     * Set the duration of the timer.
     *
     * @param seconds the maximum duration of the timer in seconds.
     */
    public void setDuration(int type, int seconds) {

        // The type is read again on each tick. The stored match_speed value is parsed as an int
        // and multiplied by seconds, so a stored 1000 with seconds of 45 gives 45000. A value
        // parseInt cannot read throws NumberFormatException.
        this.type = type;

        // Calculate the Match Speed duration
        maxDuration = Integer.parseInt((((SkySportsApp) this.getContext().getApplicationContext()).queryFuseboxx("match_speed"))) * seconds;
    }

    /**
     * Set the listener.
     *
     * @param l the listener.
     */
    public void setListener(Listener l) {
        timerListener = l;
    }

    TimerCounter timerCounter;

    /**
     * Start the timer.
     */
    public void start() {
        // Each start makes a fresh counter over the full maxDuration with a 1000 ms tick interval.
        timerCounter = new TimerCounter(maxDuration, 1000);
        timerCounter.start();
        started = true;
    }

    /**
     * Stop the timer.
     */
    public void stop() {
        if (timerCounter != null) {
            timerCounter.cancel();
            timerCounter = null;
            currentDuration = 0;
            started = false;
        }
    }

    /**
     * Resume the timer if it was paused.
     * The timer will continue from where it left off.
     */
    public void resume() {
        if (paused) {
            // The new counter runs only for maxDuration minus the elapsed time saved when pausing.
            timerCounter = new TimerCounter(getTimeLeft(), 1000);
            timerCounter.start();
            paused = false;
        }
    }

    /**
     * Pause the timer.
     */
    public void pause() {
        if (timerCounter != null) {
            timerCounter.cancel();
            timerCounter = null;
            // pausedAt records the elapsed milliseconds, while resume reads currentDuration
            // through getTimeLeft.
            pausedAt = currentDuration;
            paused = true;
        }
    }

    public int getTimeLeft() {
        return maxDuration - currentDuration;
    }

    public int getCurrentDuration() {
        return maxDuration;
    }

    public class TimerCounter extends CountDownTimer {

        public TimerCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            int additionalTime = 0;

            // Offset in seconds added to the shown value: 45 for the second half, 90 for extra
            // time, 0 for every other type.
            if (type == SECOND_HALF) {
                additionalTime = 45;
            } else if (type == EXTRA_TIME) {
                additionalTime = 90;
            }

            // Injury time keeps the ring full and leaves the label untouched, only tracking the
            // elapsed time.
            if (type == INJURY_TIME) {
                imageView.invalidate();
                circle.setProgress(getContext(), 1.0f);
                currentDuration = (int) (maxDuration - millisUntilFinished);

            } else if (type == PENALTIES) {

                // Penalties count down, so with 44000 ms left the label reads 44".
                int timeLeftInt = additionalTime + (int) (millisUntilFinished / 1000);
                textView.setText(timeLeftInt + "\"");
                int msDuration = (int) millisUntilFinished;
                float progress = 1.0f - (float) msDuration / (float) maxDuration;
                circle.setProgress(getContext(), progress);
                imageView.invalidate();
                currentDuration = (int) (maxDuration - millisUntilFinished);

            } else {
                // Other periods count up from the offset. In the second half with maxDuration
                // 45000 and 44000 ms left, the elapsed 1000 ms gives 45 + 1 + 1 = 47, and progress
                // is 1 - 44000/45000, about 0.02.
                int timeLeftInt = additionalTime + (int) ((maxDuration - millisUntilFinished) / 1000) + 1;
                textView.setText(timeLeftInt + "\"");
                int msDuration = (int) millisUntilFinished;
                float progress = 1.0f - (float) msDuration / (float) maxDuration;
                circle.setProgress(getContext(), progress);
                imageView.invalidate();
                currentDuration = (int) (maxDuration - millisUntilFinished);

            }
        }

        @Override
        public void onFinish() {

            int additionalTime = 0;

            if (type == SECOND_HALF) {
                additionalTime = 45;
            } else if (type == EXTRA_TIME) {
                additionalTime = 90;
            }


            // Each branch stops the timer before calling the listener, so the listener sees
            // timerCounter null and started false and can start it again.
            if (type == INJURY_TIME) {
                Timer.this.stop();
                imageView.invalidate();
                circle.setProgress(getContext(), 1.0f);
                timerListener.onTimerFinished();

            } else if (type == PENALTIES) {

                textView.setText("0\"");
                circle.setProgress(getContext(), 1.0f);
                imageView.invalidate();
                Timer.this.stop();
                timerListener.onTimerFinished();

            } else {
                // The final label is the offset plus the whole run in seconds, e.g. 45 + 45 = 90
                // for a 45000 ms second half.
                int timeLeftInt = additionalTime + (maxDuration / 1000);
                textView.setText(timeLeftInt + "\"");
                circle.setProgress(getContext(), 1.0f);
                imageView.invalidate();
                Timer.this.stop();
                timerListener.onTimerFinished();

            }
        }
    }

    private boolean hasListener() {
        return timerListener != null;
    }

    /**
     * A tick from a running counter overwrites this label.
     */
    public void setFullTime() {
        textView.setText("FT");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach keeps the counter from updating views or calling the listener after
        // the view has left the window.
        stop();
    }
}
