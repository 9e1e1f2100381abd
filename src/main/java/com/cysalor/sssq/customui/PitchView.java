/*
 * Animates a ball and its shadow across a pitch with view animations, storing horizontal positions
 * as fractions of the parent width. Each pass or shot method builds the ball's hops through
 * bounceTo, first starts the matching shadow method, then starts the ball. Ball and shadow use the
 * same distance arithmetic but track separate positions in currentPixel and currentPixelShadow.
 * Multi-hop passes chain later hops from onAnimationEnd listeners, which read the position written
 * back before the earlier hop ran. Goal and penalty animations end by calling a reset method that
 * drops the ball back in at a fixed X and resets the stored position.
 */
package com.cysalor.sssq.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysalor.sssq.R;

 public class PitchView extends FrameLayout{
	
	ImageView ball;
	ImageView shadow;
	
	/**
	 * Last target X of the ball as a fraction of parent width, offset from its laid-out position.
	 * It is the start of the next arc, and each pass adds to it.
	 */
	float currentPixel = 0;
	/**
	 * Counterpart of currentPixel for the shadow. It advances by the same amounts so the shadow
	 * follows the ball, but only the shadow reset methods reset it.
	 */
	float currentPixelShadow = 0;

	public PitchView(Context context) {
		super(context);
		init();
	}
	
	public PitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}
	
	public PitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();		
	}
	
	private void init(){
		inflate(getContext(), R.layout.ui_pitch_view, this);
		ball = (ImageView) findViewById(R.id.ball);
		shadow = (ImageView) findViewById(R.id.ball_shadow);
	}
	
	/**
	 * Drops the ball back to its laid-out X, held at 0 of parent width, from four of its own
	 * heights above. The bounce lasts 1000 ms after a 4000 ms offset, and fillAfter keeps the ball
	 * resting there afterwards.
	 */
	public void resetHalf(){
		TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_SELF, -4f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
		trans.setDuration(1000);
		trans.setStartOffset(4000);
		trans.setInterpolator(new BounceInterpolator());
		trans.setFillAfter(true);
		
		trans.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// Resets the stored X when the drop starts, matching the X of 0 this animation
				// holds, so the next pass measures from the laid-out position again.
				currentPixel = 0;
				ball.setAlpha(1.0f);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		
		ball.startAnimation(trans);
	}
	
	/**
	 * Regrows the shadow from scale 0 at its laid-out X with the same 4000 ms offset and 1000 ms
	 * bounce as resetHalf, so it reappears under the ball. fillBefore keeps it at its starting
	 * scale of 0 during the offset.
	 */
	public void resetHalfShadow(){
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new BounceInterpolator());
		set.setDuration(1000);
		set.setStartOffset(4000);
		set.setFillBefore(true);
		set.setFillAfter(true);
		
		ScaleAnimation scale = new ScaleAnimation(0f,1f,0f,1f);
		// Zero translation pins the shadow at its laid-out X while it scales, since starting this
		// set replaces the earlier fillAfter offset.
		TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
		
		set.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				currentPixelShadow = 0;
				shadow.setAlpha(1.0f);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		
		set.addAnimation(scale);
		set.addAnimation(trans);
		
		shadow.startAnimation(set);
	}
	
	/**
	 * Builds one hop of time ms from the stored X to amount, a fraction of parent width. A
	 * bounceHeight of exactly -0.01f marks the shadow: the arc starts from currentPixelShadow with
	 * zero height, and the shadow shrinks and regrows instead of spinning. Any other value is a
	 * ball hop from currentPixel with bounceHeight given in ball heights. The method only builds
	 * the set; callers start it and update the stored X.
	 */
	public AnimationSet bounceTo(float amount, float bounceHeight, int time, float rotationAmount){
		AnimationSet set = new AnimationSet(true);
		ArcTranslate arc;
		if (bounceHeight != -0.01f) {
			arc = new ArcTranslate(time,
				TranslateAnimation.RELATIVE_TO_PARENT, currentPixel,
				TranslateAnimation.RELATIVE_TO_PARENT, amount, 
				TranslateAnimation.RELATIVE_TO_SELF, bounceHeight);
		} else {
			arc = new ArcTranslate(time,
					TranslateAnimation.RELATIVE_TO_PARENT, currentPixelShadow,
					TranslateAnimation.RELATIVE_TO_PARENT, amount, 
					TranslateAnimation.RELATIVE_TO_SELF, 0);
		}
		if (bounceHeight != -0.01f) {
			// Spins about the ball's centre by 90 degrees per unit of rotationAmount over the
			// whole hop; for example, 2f gives 180 degrees.
			RotateAnimation rotate = new RotateAnimation(0f, 90f * rotationAmount, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(time);
			set.addAnimation(rotate);
		}
		if (bounceHeight == -0.01f) {
			// Shrinks the shadow to half size about its centre over the first half of the hop. The
			// second scale, offset by time/2, grows it back; with integer division, 600 ms gives
			// two 300 ms halves.
			ScaleAnimation scale1 = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale1.setDuration(time/2);
			set.addAnimation(scale1);
			
			ScaleAnimation scale2 = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale2.setStartOffset(time/2);
			scale2.setDuration(time/2);
			set.addAnimation(scale2);
			
		}
		set.addAnimation(arc);
		// The set shares its interpolator, so this linear timing applies to the arc and to the
		// rotation or scales alike. fillAfter keeps the hop's end position until the next
		// animation replaces it.
		set.setInterpolator(new LinearInterpolator());
		set.setFillAfter(true);
		set.setFillEnabled(true);
		return set;
	}
	
	/**
	 * Short pass: the distance is percentage * 0.8 hundredths of the parent width, split 90/10
	 * over hops of 600 and 400 ms. For percentage 50, newPercentage is 40, the first hop adds 0.36
	 * and the second adds 0.04, so the ball moves 0.4 of the width.
	 */
	public void shortPassBall(final float percentage){
		
		float newPercentage = percentage * 0.8f;
		
		float amount = currentPixel + ((newPercentage * 0.9f) / 100);
		
		AnimationSet firstBounce = bounceTo(amount, -1f, 600, 2f);
		
		// Stored before the hop starts so the end listener reads it as the start of the second
		// hop, and so a later call begins from this target rather than from the ball's spot
		// mid-animation.
		currentPixel = amount;
		
		firstBounce.setAnimationListener(new AnimationListener() {
	    	 
		    public void onAnimationEnd(Animation arg0) {
		    	float amount2 = currentPixel + ((newPercentage * 0.1f) / 100); // Determine animation amount from percentage
				
		    	// A lower, shorter second hop with a quarter turn.
		    	AnimationSet secondBounce = bounceTo(amount2, -0.5f, 400, 1f);
		    	ball.startAnimation(secondBounce);
		    	currentPixel = amount2;
			}

		 	public void onAnimationRepeat(Animation arg0) {}
		 
			public void onAnimationStart(Animation arg0) {}
		 
		});
		
		// The shadow starts first with the same percentage, so both compute identical distances
		// from their own stored positions.
		shortPassBallShadow(percentage);
		ball.startAnimation(firstBounce);
	}
	
	/**
	 * Shadow counterpart of shortPassBall with the same 90/10 split and timings. Every hop passes
	 * the -0.01f marker, so the shadow slides flat and pulses in size instead of arcing.
	 */
	public void shortPassBallShadow(final float percentage){
		
		float newPercentage = percentage * 0.8f;
		
		float amount = currentPixelShadow + ((newPercentage * 0.9f) / 100);
		
		AnimationSet firstBounce = bounceTo(amount, -0.01f, 600, 2f);
		
		currentPixelShadow = amount;
		
		firstBounce.setAnimationListener(new AnimationListener() {
	    	 
		    public void onAnimationEnd(Animation arg0) {
		    	float amount2 = currentPixelShadow + ((newPercentage * 0.1f) / 100); // Determine animation amount from percentage
				
		    	AnimationSet secondBounce = bounceTo(amount2, -0.01f, 400, 1f);
		    	shadow.startAnimation(secondBounce);
		    	currentPixelShadow = amount2;
			}

		 	public void onAnimationRepeat(Animation arg0) {}
		 
			public void onAnimationStart(Animation arg0) {}
		 
		});
		
		shadow.startAnimation(firstBounce);
	}
	
	/**
	 * Medium pass: same scaling as the short pass, but split 70/30 with higher hops (-2, then -1)
	 * and more spin. For percentage 50 the hops add 0.28, then 0.12, still 0.4 in total.
	 */
	public void mediumPassBall(final float percentage){
		
		float newPercentage = percentage * 0.8f;
		
		float amount = currentPixel + ((newPercentage * 0.7f) / 100);
		
		AnimationSet firstBounce = bounceTo(amount, -2f, 600, 3.5f);
		
		currentPixel = amount;
		
		firstBounce.setAnimationListener(new AnimationListener() {
	    	 
		    public void onAnimationEnd(Animation arg0) {
		    	float amount2 = currentPixel + ((newPercentage * 0.3f) / 100); // Determine animation amount from percentage
				
		    	AnimationSet secondBounce = bounceTo(amount2, -1f, 400, 2.5f);
		    	ball.startAnimation(secondBounce);
		    	currentPixel = amount2;
			}

		 	public void onAnimationRepeat(Animation arg0) {}
		 
			public void onAnimationStart(Animation arg0) {}
		 
		});
		

		
		mediumPassBallShadow(percentage);
		ball.startAnimation(firstBounce);
	}
	
	/**
	 * Shadow counterpart of mediumPassBall, using the same 70/30 split from currentPixelShadow.
	 */
	public void mediumPassBallShadow(final float percentage){
		
		float newPercentage = percentage * 0.8f;
		
		float amount = currentPixelShadow + ((newPercentage * 0.7f) / 100);
		
		AnimationSet firstBounce = bounceTo(amount, -0.01f, 600, 3.5f);
		
		currentPixelShadow = amount;
		
		firstBounce.setAnimationListener(new AnimationListener() {
	    	 
		    public void onAnimationEnd(Animation arg0) {
		    	float amount2 = currentPixelShadow + ((newPercentage * 0.3f) / 100); // Determine animation amount from percentage
				
		    	AnimationSet secondBounce = bounceTo(amount2, -0.01f, 400, 2.5f);
		    	shadow.startAnimation(secondBounce);
		    	currentPixelShadow = amount2;
			}

		 	public void onAnimationRepeat(Animation arg0) {}
		 
			public void onAnimationStart(Animation arg0) {}
		 
		});
		

		
		shadow.startAnimation(firstBounce);
	}
	
	/**
	 * Long pass: three hops of 600, 400 and 200 ms split the distance 50/33/17, with heights
	 * falling from -3 to -2 to -1. For percentage 100, newPercentage is 80, giving hops of 0.4,
	 * 0.264 and 0.136 that end 0.8 of the parent width further on.
	 */
	public void longPassBall(final float percentage) {
		
		final float newPercentage = percentage * 0.8f;
		
		float amount = currentPixel + ((newPercentage * 0.5f) / 100); // Determine animation amount from percentage
		
		final AnimationSet firstBounce = bounceTo(amount, -3f, 600, 3f);
		
		currentPixel = amount;
		
		firstBounce.setAnimationListener(new AnimationListener() {
	    	 
		    public void onAnimationEnd(Animation arg0) {
		    	float amount2 = currentPixel + ((newPercentage * 0.33f) / 100); // Determine animation amount from percentage
				
		    	AnimationSet secondBounce = bounceTo(amount2, -2f, 400, 2f);
		    	ball.startAnimation(secondBounce);
		    	currentPixel = amount2;

		    	// The third hop is chained from the second hop's end and reads currentPixel as
		    	// updated just above.
		    	secondBounce.setAnimationListener(new AnimationListener() {

		    		@Override
		    	    public void onAnimationEnd(Animation arg0) {
		    			float amount3 = currentPixel + ((newPercentage * 0.17f) / 100); // Determine animation amount from percentage
			
		    			AnimationSet thirdBounce = bounceTo(amount3, -1f, 200, 1f);
		    			ball.startAnimation(thirdBounce);
		    			currentPixel = amount3;
		    		}

		    		@Override
		    		public void onAnimationStart(Animation arg0) {
		    		}

		    		@Override
		    		public void onAnimationRepeat(Animation arg0) {}

		    	 });
			}

		 	public void onAnimationRepeat(Animation arg0) {}
		 
			public void onAnimationStart(Animation arg0) {}
		 
		});
		
		longPassBallShadow(percentage);
		ball.startAnimation(firstBounce);
	}
	
	/**
	 * Shadow counterpart of longPassBall: three flat hops with the same fractions and timings.
	 */
	public void longPassBallShadow(final float percentage) {
		
		final float newPercentage = percentage * 0.8f;
		
		float amount = currentPixelShadow + ((newPercentage * 0.5f) / 100); // Determine animation amount from percentage
		
		final AnimationSet firstBounce = bounceTo(amount, -0.01f, 600, 3f);
		
		currentPixelShadow = amount;
		
		firstBounce.setAnimationListener(new AnimationListener() {
	    	 
		    public void onAnimationEnd(Animation arg0) {
		    	float amount2 = currentPixelShadow + ((newPercentage * 0.33f) / 100); // Determine animation amount from percentage
				
		    	AnimationSet secondBounce = bounceTo(amount2, -0.01f, 400, 2f);
		    	shadow.startAnimation(secondBounce);
		    	currentPixelShadow = amount2;

		    	secondBounce.setAnimationListener(new AnimationListener() {

		    		@Override
		    	    public void onAnimationEnd(Animation arg0) {
		    			float amount3 = currentPixelShadow + ((newPercentage * 0.17f) / 100); // Determine animation amount from percentage
			
		    			AnimationSet thirdBounce = bounceTo(amount3, -0.01f, 200, 1f);
		    			shadow.startAnimation(thirdBounce);
		    			currentPixelShadow = amount3;
		    		}

		    		@Override
		    		public void onAnimationStart(Animation arg0) {
		    		}

		    		@Override
		    		public void onAnimationRepeat(Animation arg0) {}

		    	 });
			}

		 	public void onAnimationRepeat(Animation arg0) {}
		 
			public void onAnimationStart(Animation arg0) {}
		 
		});
		
		shadow.startAnimation(firstBounce);
	}
	
	/**
	 * Sends the ball from its stored X to -0.44 of the parent width in a 500 ms hop; then
	 * resetHalf drops it back at X 0 after its 4000 ms offset. currentPixel is not set to -0.44
	 * here; resetHalf sets it to 0 when it starts.
	 */
	public void doOwnGoal(){
		AnimationSet bounceSet = bounceTo(-0.44f, -0.75f, 500, 1);
		// Duration is also set on the whole set; the ball's parts already last 500 ms each.
		bounceSet.setDuration(500);
		bounceSet.setAnimationListener(new AnimationListener() {

    		@Override
    	     public void onAnimationEnd(Animation arg0) {
	    		resetHalf();
 			}

    		@Override
    		public void onAnimationStart(Animation arg0) {
    		}

    		@Override
    		public void onAnimationRepeat(Animation arg0) {}

    	 });
		// The shadow heads to the same -0.44 target and regrows through resetHalfShadow.
		doOwnGoalShadow();
		ball.startAnimation(bounceSet);
	}
	
	public void doOwnGoalShadow(){
		AnimationSet set = new AnimationSet(true);
		// Wrapped in an outer set whose end listener starts the shadow reset.
		AnimationSet bounceSet = bounceTo(-0.44f, -0.01f, 500, 1);
		bounceSet.setDuration(500);
		
		set.addAnimation(bounceSet);
		
		set.setAnimationListener(new AnimationListener() {

    		@Override
    	     public void onAnimationEnd(Animation arg0) {
	    		resetHalfShadow();
 			}

    		@Override
    		public void onAnimationStart(Animation arg0) {
    		}

    		@Override
    		public void onAnimationRepeat(Animation arg0) {}

    	 });
		
		shadow.startAnimation(set);
	}
	
	/**
	 * Same as doOwnGoal, but the ball heads toward +0.44 of the parent width.
	 */
	public void doOpponentGoal(){
		AnimationSet bounceSet = bounceTo(0.44f, -0.75f, 500, 1);
		bounceSet.setDuration(500);
		bounceSet.setAnimationListener(new AnimationListener() {

    		@Override
    	     public void onAnimationEnd(Animation arg0) {
	    		resetHalf();
 			}

    		@Override
    		public void onAnimationStart(Animation arg0) {
    		}

    		@Override
    		public void onAnimationRepeat(Animation arg0) {}

    	 });
		doOpponentGoalShadow();
		ball.startAnimation(bounceSet);
	}
	
	public void doOpponentGoalShadow(){
		AnimationSet set = new AnimationSet(true);
		AnimationSet bounceSet = bounceTo(0.44f, -0.01f, 500, 1);
		bounceSet.setDuration(500);
		
		set.addAnimation(bounceSet);
		
		set.setAnimationListener(new AnimationListener() {

    		@Override
    	     public void onAnimationEnd(Animation arg0) {
    			resetHalfShadow();
 			}

    		@Override
    		public void onAnimationStart(Animation arg0) {
    		}

    		@Override
    		public void onAnimationRepeat(Animation arg0) {}

    	 });
		
		shadow.startAnimation(set);
	}
	
	/**
	 * Penalty goal: a hop to 0.44, then resetForPenalties brings the ball back to 0.25 instead of
	 * using the halfway reset.
	 */
	public void doPenaltiesGoal(){
		AnimationSet set = new AnimationSet(true);
		AnimationSet bounceSet = bounceTo(0.44f, -0.75f, 500, 1);
		bounceSet.setDuration(500);
		set.addAnimation(bounceSet);
		
		set.setAnimationListener(new AnimationListener() {

    		@Override
    	     public void onAnimationEnd(Animation arg0) {
    			resetForPenalties();
 			}

    		@Override
    		public void onAnimationStart(Animation arg0) {
    		}

    		@Override
    		public void onAnimationRepeat(Animation arg0) {}

    	 });
		
		doPenaltiesGoalShadow();
		ball.startAnimation(set);
	}
	
	public void doPenaltiesGoalShadow(){
		AnimationSet set = new AnimationSet(true);
		AnimationSet bounceSet = bounceTo(0.44f, -0.01f, 500, 1);
		bounceSet.setDuration(500);
		set.addAnimation(bounceSet);
		
		set.setAnimationListener(new AnimationListener() {

    		@Override
    	     public void onAnimationEnd(Animation arg0) {
    			resetForPenaltiesShadow();
 			}

    		@Override
    		public void onAnimationStart(Animation arg0) {
    		}

    		@Override
    		public void onAnimationRepeat(Animation arg0) {}

    	 });
		
		shadow.startAnimation(set);
	}
	
	/**
	 * Penalty miss: a farther hop to 0.55 with a much higher arc (-4 ball heights), followed by
	 * the same penalty reset.
	 */
	public void doPenaltiesMiss(){
		AnimationSet set = new AnimationSet(true);
		AnimationSet bounceSet = bounceTo(0.55f, -4f, 500, 1);
		bounceSet.setDuration(500);
		set.addAnimation(bounceSet);
		
		set.setAnimationListener(new AnimationListener() {

    		@Override
    	     public void onAnimationEnd(Animation arg0) {
    			resetForPenalties();
 			}

    		@Override
    		public void onAnimationStart(Animation arg0) {
    		}

    		@Override
    		public void onAnimationRepeat(Animation arg0) {}

    	 });
		
		doPenaltiesMissShadow();
		ball.startAnimation(set);
	}
	
	public void doPenaltiesMissShadow(){
		AnimationSet set = new AnimationSet(true);
		AnimationSet bounceSet = bounceTo(0.55f, -0.01f, 500, 1);
		bounceSet.setDuration(500);
		set.addAnimation(bounceSet);
		
		set.setAnimationListener(new AnimationListener() {

    		@Override
    	     public void onAnimationEnd(Animation arg0) {
    			resetForPenaltiesShadow();
 			}

    		@Override
    		public void onAnimationStart(Animation arg0) {
    		}

    		@Override
    		public void onAnimationRepeat(Animation arg0) {}

    	 });
		
		shadow.startAnimation(set);
	}
	
	/**
	 * Drops the ball from three of its heights above onto X 0.25 of the parent width over 1000 ms,
	 * with a bounce and no offset. It stores 0.25 so the next hop starts there.
	 */
	public void resetForPenalties(){
		TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.25f, TranslateAnimation.RELATIVE_TO_PARENT, 0.25f, TranslateAnimation.RELATIVE_TO_SELF, -3f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
		trans.setDuration(1000);
		trans.setInterpolator(new BounceInterpolator());
		trans.setFillAfter(true);
		
		trans.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				currentPixel = 0.25f;
				ball.setAlpha(1.0f);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		
		ball.startAnimation(trans);
	}
	
	public void resetForPenaltiesShadow(){
		// Holds the shadow at the same fixed 0.25, but the 1 ms duration makes it snap there at
		// once rather than bounce in.
		TranslateAnimation trans = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.25f, TranslateAnimation.RELATIVE_TO_PARENT, 0.25f, TranslateAnimation.RELATIVE_TO_SELF, -3f, TranslateAnimation.RELATIVE_TO_SELF, 0f);
		trans.setDuration(1);
		trans.setInterpolator(new BounceInterpolator());
		trans.setFillAfter(true);
		
		trans.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				currentPixelShadow = 0.25f;
				shadow.setAlpha(1.0f);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
		
		shadow.startAnimation(trans);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
