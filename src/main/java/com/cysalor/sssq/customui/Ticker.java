/*
 * Runs a two-part news ticker, title and text, that cycles through TickerMessage items using
 * Handlers created with the view. setMessages starts it once with a greeting, then every 15 s a
 * runnable fades both parts out, puts in another message and fades them back in. setBreakingNews
 * stops that cycle, recolours the bar and shows the breaking text until a 10-minute timer calls
 * setNormal(true). Detaching from the window removes the pending callbacks of both handlers.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.models.TickerMessage;
import com.zendenia.internal.customui.FontTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Ticker extends FrameLayout {

    private FontTextView title;
    private FontTextView text;
    private ImageView titleBackground;
    private ImageView textBackground;
    boolean isBreakingNews = false;
    /**
     * Index into messages used by the cycle; it wraps to 0 with a reshuffle at the end of the
     * list.
     */
    int count = 0;

    /**
     * Once true, later setMessages calls are ignored, and nothing in this class sets it back.
     */
    boolean isRunning = false;

    /**
     * setMessages keeps the caller's list itself, so each shuffle here reorders that list too.
     */
    public List<TickerMessage> messages = new ArrayList<TickerMessage>();

    public Ticker(Context context) {
        super(context);
        init();
    }

    public Ticker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Ticker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.ui_ticker, this);
        title = (FontTextView) findViewById(R.id.title);
        text = (FontTextView) findViewById(R.id.text);
        text.setSelected(true);
        titleBackground = (ImageView) findViewById(R.id.titleBackground);
        textBackground = (ImageView) findViewById(R.id.textBackground);
        text.setSelected(true);
    }

    public void setTitle(String newTitle) {

        title.setText(newTitle);
    }

    public void setText(String newText) {
        text.setText(newText);
    }

    Handler handler = new Handler();
    Handler handlerBreaking = new Handler();
    Runnable runnable;

    public void setBreakingNews(String newText) {
        // Drops the pending normal step so it cannot replace the breaking text.
        if(runnable != null){
        	handler.removeCallbacks(runnable);
        }
        isBreakingNews = true;
        titleBackground.setBackgroundColor(Color.parseColor("#000000"));
        textBackground.setBackgroundColor(Color.parseColor("#ffff00"));
        title.setTextColor(Color.parseColor("#ffff00"));
        text.setTextColor(Color.parseColor("#000000"));
        setTitle("BREAKING NEWS");
        setText(newText.toUpperCase());
        startBreakingNewsTimer();
    }

    public void setMessages(List<TickerMessage> messages) {
        if (!isRunning) {
            isRunning = true;
            this.messages = messages;
            setNormal(false);
        }
    }


    public void setNormal(boolean isRestart) {
        // Reshuffled on every start and restart, so the order differs each time.
        Collections.shuffle(messages);
        isBreakingNews = false;
        titleBackground.setBackgroundColor(Color.parseColor("#000000"));
        textBackground.setBackgroundColor(Color.parseColor("#ff0000"));
        title.setTextColor(Color.parseColor("#ffffff"));
        text.setTextColor(Color.parseColor("#ffffff"));
        startNormalNewsTicker(isRestart);



    }

    public void startNormalNewsTicker(boolean isRestart) {
        if (!isRestart) {
            // The greeting appears only on the first start and reads the user's first name from
            // the application object.
            setTitle(("HELLO " + ((SkySportsApp) getContext().getApplicationContext()).user.firstname).toUpperCase());
            setText("WELCOME TO THE OFFICIAL SKY SPORTS QUIZ");
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                // While breaking news shows or the list is empty, the runnable does nothing and
                // does not repost, so the cycle stops until setNormal runs again.
                if(!isBreakingNews && !messages.isEmpty()){
                    AlphaAnimation alphaText = new AlphaAnimation(1.0f, 0.0f);
                    alphaText.setDuration(500);
                    alphaText.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // This runs 500 ms after run(), when count has already been advanced,
                            // so with count 0 and three messages it shows index 1.
                            setText(messages.get(count).text);
                            AlphaAnimation alphaReverse = new AlphaAnimation(0.0f, 1.0f);
                            alphaReverse.setDuration(500);
                            text.startAnimation(alphaReverse);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    text.startAnimation(alphaText);
                    AlphaAnimation alphaTitle = new AlphaAnimation(1.0f, 0.0f);
                    alphaTitle.setDuration(500);
                    alphaTitle.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            setTitle(messages.get(count).title);
                            AlphaAnimation alphaReverse = new AlphaAnimation(0.0f, 1.0f);
                            alphaReverse.setDuration(500);
                            title.startAnimation(alphaReverse);
                            titleBackground.startAnimation(alphaReverse);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    title.startAnimation(alphaTitle);
                    titleBackground.startAnimation(alphaTitle);
                    // Removing before reposting keeps one pending copy of the step.
                    handler.removeCallbacks(this);
                    handler.postDelayed(this, 15000);
                    count++;
                    // With three messages the indices go 0, 1, 2, then the list is reshuffled and
                    // count returns to 0.
                    if (count >= messages.size()) {
                        Collections.shuffle(messages);
                        count = 0;
                    }
                }
            }
        };
        // A restart after breaking news begins within 10 ms, and a first start waits 15 s so the
        // greeting stays visible.
        if(isRestart)
           handler.postDelayed(runnable, 10);
        else handler.postDelayed(runnable, 15000);
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void cancelTickers() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void startBreakingNewsTimer() {
        if(runnable != null){
        	handler.removeCallbacks(runnable);
        }
        // Clears any earlier breaking timer, so each new breaking item starts a fresh 600000 ms
        // (10 minute) window.
        handlerBreaking.removeCallbacksAndMessages(null);
        handlerBreaking.postDelayed(new Runnable() {
            @Override
            public void run() {
                setNormal(true);
            }
        } , 600000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTickers();
        // Also clears the breaking timer, so setNormal cannot run after the view is detached.
        handlerBreaking.removeCallbacksAndMessages(null);
    }
}
