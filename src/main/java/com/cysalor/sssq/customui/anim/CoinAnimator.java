/*
 * Flies coin images from a start point to an anchor view. Each coin is a new ImageView playing a
 * spinning frame animation, added to the activity's content FrameLayout at the start point. Once
 * the view is added, an animation is posted that grows the coin, shrinks it and moves it to the
 * anchor's center, with a random size and speed for each coin. The coin view is removed when its
 * animation ends.
 */
package com.cysalor.sssq.customui.anim;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysalor.sssq.R;

import java.util.Random;

public class CoinAnimator {

    private View mAnchor;
    private Activity mActivity;
    private FrameLayout mRoot;

    private final int MIN_SPEED = 400;
    private final int MAX_SPEED = 700;

    private final float MIN_SCALE = 0.75f;
    private final float MAX_SCALE = 1.15f;

    public CoinAnimator(Activity activity, View anchor) {
        mActivity = activity;
        mAnchor = anchor;
        // Coins are added as the last children of the window's content FrameLayout, so they draw
        // on top of the activity's other views.
        mRoot = (FrameLayout) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Starts coins from the source view's center in screen coordinates, e.g. a view at (100, 300)
     * sized 40 by 60 gives (120, 330).
     */
    public void batch(int number, View source) {
        int[] img_coordinates = new int[2];
        source.getLocationOnScreen(img_coordinates);
        int x_center = img_coordinates[0] + (int) (source.getWidth() / 2.0);
        int y_center = img_coordinates[1] + (int) (source.getHeight() / 2.0);

        batch(number, x_center, y_center);
    }

    public void batch(int number, int startX, int startY) {

        // More than 100 coins throws, and a count of zero or less adds none.
        if (number > 100) {
            throw new IllegalArgumentException("joker");
        }

        int i = 0;
        while (i++ < number) {
            acquireCoin(startX, startY);
        }
    }

    /**
     * Starts one coin at the source's top-left position as given by getX and getY, which are
     * relative to its parent rather than the screen.
     */
    public void acquireCoin(View source) {
        acquireCoin((int) source.getX(), (int) source.getY());
    }

    private void acquireCoin(int startX, int startY) {

        ImageView iv = new ImageView(mActivity);
        iv.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final AnimationDrawable spinDrawable = (AnimationDrawable) mActivity.getResources().getDrawable(R.drawable.frame_anim_coin_spin);
        iv.setImageDrawable(spinDrawable);
        // Each coin spins on its frame animation for the whole flight.
        spinDrawable.start();

        iv.setX(startX);
        iv.setY(startY);
        mRoot.addView(iv);

        runAnimation(startX, startY, iv);
    }

    private void runAnimation(int startX, int startY, ImageView iv) {

        // Posting defers the animation setup to a later message on the decor view's handler, after
        // the coin has been added.
        mActivity.getWindow().getDecorView().getHandler().post(new Runnable() {
            @Override
            public void run() {

                // nextFloat lies in [0, 1), so the scale never quite reaches MAX_SCALE, while
                // nextInt(301) makes both speed bounds reachable.
                Random rand = new Random();
                float finalScale = rand.nextFloat() * (MAX_SCALE - MIN_SCALE) + MIN_SCALE;    // range: 0.75 - 1.15
                int finalSpeed = rand.nextInt(MAX_SPEED - MIN_SPEED + 1) + MIN_SPEED;       // range: 400ms - 700ms

                // Both scales pivot on the coin's top-left corner. The shrink starts when the
                // growth ends and the move spans both phases, e.g. 500 ms up, 500 ms down and 1000
                // ms of travel.
                ScaleAnimation scaleUp = new ScaleAnimation(1f, finalScale, 1f, finalScale);
                scaleUp.setDuration(finalSpeed);

                ScaleAnimation scaleDown = new ScaleAnimation(finalScale, 0.2f, finalScale, 0.2f);
                scaleDown.setStartOffset(finalSpeed);
                scaleDown.setDuration(finalSpeed);

                int[] img_coordinates = new int[2];
                mAnchor.getLocationOnScreen(img_coordinates);
                int x_center = img_coordinates[0] + (int) (mAnchor.getWidth() / 2.0);
                int y_center = img_coordinates[1] + (int) (mAnchor.getHeight() / 2.0);


                // The target is read when the runnable runs, and the move is relative to the coin,
                // so a start of (100, 200) and an anchor center of (500, 50) shift it by 400 and
                // -150.
                TranslateAnimation translate = new TranslateAnimation(0, x_center - startX, 0, y_center - startY);
                translate.setDuration(finalSpeed * 2);

                AnimationSet set = new AnimationSet(false);
                set.setInterpolator(new DecelerateInterpolator());
                // Without fill-after the coin does not keep the final transform once the set ends.
                set.setFillAfter(false);
                set.addAnimation(scaleUp);
                set.addAnimation(scaleDown);
                set.addAnimation(translate);

                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removal is posted rather than done inside the callback, so the view goes
                        // after the animation callback returns.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                mRoot.removeView(iv);
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                iv.startAnimation(set);

            }
        });
    }
}
