/*
 * A decorative overlay that loops two glint images across its parent. The first glint spins and
 * slides right, while the second spins the other way and slides left. init inflates the overlay
 * layout, adds it to this view and keeps the two images. animateGlint starts both loops, and each
 * loop restarts itself from its end listener after a one-second pause.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cysalor.sssq.R;

public class GlintOverlay extends LinearLayout {
  ImageView glint1;
  ImageView glint2;

  public GlintOverlay(Context context) {
    super(context);
    init(context);
  }

  public GlintOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public GlintOverlay(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public void init(Context context) {
    LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with a null root drops the layout attributes of the root element; addView then
    // gives it default params.
    RelativeLayout v = (RelativeLayout) vi.inflate(R.layout.ui_glint_overlay, null);
    glint1 = (ImageView) v.findViewById(R.id.glint1);
    glint2 = (ImageView) v.findViewById(R.id.glint2);
    addView(v);
  }

  public void animateGlint() {
    animateGlint1();
    animateGlint2();
  }

  public void animateGlint1() {
    // Each two-second cycle rotates the image 1000 degrees about its centre and moves it sideways
    // by the parent's full width. It fades the image in over the first second and out over the
    // second, and the shared interpolator eases all four animations.
    final AnimationSet glintSet = new AnimationSet(true);
    glintSet.setInterpolator(new AccelerateDecelerateInterpolator());
    RotateAnimation r1 = new RotateAnimation(0, 1000, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    r1.setDuration(2000);
    TranslateAnimation tran = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 1f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f);
    tran.setDuration(2000);
    AlphaAnimation a1 = new AlphaAnimation(0, 1);
    a1.setDuration(1000);
    AlphaAnimation a2 = new AlphaAnimation(1, 0);
    a2.setDuration(1000);
    a2.setStartOffset(1000);
    glintSet.addAnimation(r1);
    glintSet.addAnimation(a1);
    glintSet.addAnimation(a2);
    glintSet.addAnimation(tran);

    // The Handler binds to the looper of the calling thread, so this must run on a thread that has
    // one, normally the UI thread; the restarts are posted there.
    final Handler handlerUI = new Handler();

    glintSet.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationRepeat(Animation animation) {
        // Animation repeated! Not repeating at the moment...
      }

      public void onAnimationStart(Animation animation) {
        glint1.setVisibility(View.VISIBLE);
      }

      // Hiding the image between runs and waiting 1000 ms makes each loop three seconds long. The
      // same set is reused, and nothing in this class removes the posted restart.
      public void onAnimationEnd(Animation animation) {
        glint1.setVisibility(View.INVISIBLE);
        handlerUI.postDelayed(new Runnable() {
          public void run() {
            glint1.startAnimation(glintSet);
          }
        }, 1000);
      }
    });

    glint1.startAnimation(glintSet);
  }

  public void animateGlint2() {
    final AnimationSet glintSet = new AnimationSet(true);
    glintSet.setInterpolator(new AccelerateDecelerateInterpolator());
    RotateAnimation r1 = new RotateAnimation(1000, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    r1.setDuration(2000);
    // -1f moves this glint left by the parent's width, the mirror of the first glint, and its
    // rotation runs from 1000 back to 0.
    TranslateAnimation tran = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -1f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f);
    tran.setDuration(2000);
    AlphaAnimation a1 = new AlphaAnimation(0, 1);
    a1.setDuration(1000);
    AlphaAnimation a2 = new AlphaAnimation(1, 0);
    a2.setDuration(1000);
    a2.setStartOffset(1000);
    glintSet.addAnimation(r1);
    glintSet.addAnimation(a1);
    glintSet.addAnimation(a2);
    glintSet.addAnimation(tran);

    final Handler handlerUI = new Handler();

    glintSet.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationRepeat(Animation animation) {
        // Animation repeated! Not repeating at the moment...
      }

      public void onAnimationStart(Animation animation) {
        glint2.setVisibility(View.VISIBLE);
      }

      // The same hide, pause and restart loop as the first glint.
      public void onAnimationEnd(Animation animation) {
        glint2.setVisibility(View.INVISIBLE);
        handlerUI.postDelayed(new Runnable() {
          public void run() {
            glint2.startAnimation(glintSet);
          }
        }, 1000);
      }
    });

    glint2.startAnimation(glintSet);
  }
}
