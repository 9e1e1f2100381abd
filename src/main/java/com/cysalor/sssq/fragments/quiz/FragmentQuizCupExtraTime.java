/*
 * Runs the cup's extra-time quiz. On view creation it loads the tournament's question pack, seeds
 * the scores from gameInfo, shows the teamA and teamB jerseys, then starts a fixed-length timer
 * and requests question turns. Answers feed moveBallCorrect and moveBallIncorrect for the ball
 * step, and goals go through givePlayerGoal and giveOpponentGoal. When onRoundOver fires, the
 * round is marked finished, the pitch slides down and a win, lose or draw animation plays. After
 * that, goToSummaryScreen replaces this fragment with FragmentSummaryCup labelled as extra time.
 */
package com.cysalor.sssq.fragments.quiz;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.summary.FragmentSummaryCup;
import com.cysalor.sssq.models.Summary;
import com.cysalor.sssq.models.Tournament;
import com.cysalor.sssq.settings.UserSettings;
import com.zendenia.internal.tools.Utils;

public class FragmentQuizCupExtraTime extends FragmentQuiz {


	/**
	 * Starts false and is set only in onRoundOver, when the round ends with an activity attached.
	 */
	boolean quizFinished = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tournamentID = getArguments().getString("tournamentID");

		// The tournament is saved as the last one played before any view or initialisation check.
		UserSettings.setLastTournament(getInterface(), tournamentID);
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		
		// app was not fully initialised
		if (!((SkySportsApp) getActivity().getApplication()).initialised) {
			// return to UI
			getInterface().popAll();
		} else {
		
			questionPackID = ((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).questionpack_id;

			// Scores are seeded from gameInfo, so extra time can open on a non-zero score.
			leftScore = gameInfo.leftScore;
			rightScore = gameInfo.rightScore;
			
			leftScoreView.setText(Integer.toString(leftScore));
			rightScoreView.setText(Integer.toString(rightScore));
	
			// The left jersey is teamA of the player's match; the opponent jersey below is teamB.
			leftJersey.setJersey(((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).getPlayerMatch().teamA);
	
			rightAvatarLayout.setVisibility(View.GONE);
			jerseyAvatarLayout.setVisibility(View.VISIBLE);
			jerseyAvatar.setJersey(((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).getPlayerMatch().teamB);
	
			// One fixed duration is set and the timer is started here, before turns are requested.
			circleTimer.setDuration(3, 30);
	
			circleTimer.start();
			requestTurns(questionPackID);
		}
	}

	/**
	 * Calculate the position of the ball on pitch according to rules:
	 * 		
	 *	According to how much time did a user spent on a question
	 *	If position exceed half pitch - moving faster and less - according to the actual distance from goal
	 *
	 *	@param timeSincePitch - time in seconds since the last question has been answered
	 *	@param currentBallPosition - current position of the ball on the pitch in percents (expressed by left % on pitch)
	 * @return the new ball position
	 */
	@Override
	public float moveBallCorrect(float timeSincePitch, float currentBallPosition) {
		// Default step, kept in the own half for gap indices 18 to 20; it equals 50 - 1.5*17.
		float newPos = 24.5f; // percent
		
		for (int i = 0; i < timeGaps.length; i++) {
			if (timeSincePitch < timeGaps[i]) {
				// first or second half cases decrement respectively method            
				if (currentBallPosition<=50) {
					// first half case - the last gaps keep the minimum step
					if (i != 18 && i != 19 && i != 20) {
						newPos = 50 - 1.5f*i;
					}
					
				} else {
					// second half case - step shrinks with the distance to the goal-line
					newPos = (float) (100-currentBallPosition - ((100-currentBallPosition-(((100-currentBallPosition)/2f)+0.5))/20.0 * i));
				}
				// Own half gives 50 - 1.5i; past halfway with p=80 the step is 20 at i=0 and 15.25
				// at i=10, shrinking by 0.475 per index.
				return newPos;
			} 
		}
		// case of the correct answer and the user has spent more than 20 seconds
		if (currentBallPosition<=50) {
			// first half case
			newPos = 20f;
		} else {
			// second half case - step shrinks with the distance to the goal-line
			newPos = (float) (100-currentBallPosition - ((100-currentBallPosition-(((100-currentBallPosition)/2f)+0.5))/20.0 * 20));
		}
		// Beyond every gap: 20 in the own half, otherwise (100 - p)/2 + 0.5, e.g. 10.5 for p=80.
		return newPos;
	}

	@Override
	public float moveBallIncorrect(float timeSincePitch, float currentBallPosition) {
		// Every path returns -15 or less.
		float newPos = -15f; // percent
	    float hold;
		
		for (int i = 0; i < timeGaps.length; i++) {
			if (timeSincePitch < timeGaps[i]) {
				if (currentBallPosition >= 50.0f) {
					// From halfway on: i=6 gives -18.
					newPos = (float)(-15.0 - 0.5 * i);
					return newPos;
				} else if (currentBallPosition <= 30.0f) {
					return newPos;
				} else {
					// Example: p=48, i=2 gives -(24 - 0.49) + 8.82 = -14.69, which is above -15,
					// so -15 is returned.
					hold = (float)(-(currentBallPosition / 2.0f - 0.49) + (20 - i) * 0.49);
					if ( hold > -15.0f) {
						return newPos;
					} else {
						return hold;
					}
				}
			} 
		}
		// Slower than every gap: -25 from halfway.
		if (currentBallPosition >= 50.0f) {
			return -25f;
		} else if (currentBallPosition <= 30.0f) {
			return newPos;
		} else {
			// Example: p=36 gives -17.51, which is below -15 and so returned as it is.
			hold = (float)-(currentBallPosition / 2.0f - 0.49);
			if (hold > -15.0f) {
				return newPos;
			} else {
				return hold;
			}
		}		
		
	}
	
	

	@Override
	protected void onRoundOver() {
		// Extra time has no half to check, so a round end with an activity attached always runs
		// the finish animation.
		if( getActivity() != null){	
			quizFinished  = true;
			getInterface().playSound(19);	
			closeExitDialog();


			postQuestionsPlayed(playedQuestions);
			
			animationAtFinish();
		}
	}
	
	public void animationAtFinish() {
		
		circleTimer.setFullTime();
		goalVideo.setVisibility(View.GONE);
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Example: a 1920 px display, a 900 px pitch, a 120 px nav bar and 10 dp at 30 px each
        // give an offset of 840 px.
        int yOffset = display.getHeight() - pitchViewHeight - getNavBarHeight() - Utils.convertDp2Pixels(getActivity(), 10) - Utils.convertDp2Pixels(getActivity(), 10);
        
		pitchViewHolder.bringToFront();
		
		TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.ABSOLUTE,yOffset);
		trans.setDuration(1000);
		trans.setFillAfter(true);
		
		// Only pitchView runs this animation, so its end alone triggers the result animation.
		trans.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
		
			@Override
			public void onAnimationEnd(Animation animation) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
				  public void run() {
					  if( getActivity() != null){	

						// win_anim is loaded first and then replaced according to the score
						// comparison.
						AnimationDrawable d = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.win_anim);
						if (leftScore > rightScore) {
							d = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.win_anim);
						} else if (leftScore < rightScore) {
							d = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.lose_anim);
						} else if (leftScore == rightScore){
							d = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.draw_anim);
						}
		
						// The summary waits 40 ms per frame plus 500 ms, e.g. 1700 ms for 30
						// frames, plus the 250 ms inside goToSummaryScreen.
						d.setOneShot(true);
						animatedFinish.setImageDrawable(d);
		
						Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(new Runnable() {
						  public void run() {
							  goToSummaryScreen();
						  }
						}, d.getNumberOfFrames() * 40 + 500);
						d.start();
						animatedFinish.setVisibility(View.VISIBLE);
		
						AnimationSet resizeToExit = new AnimationSet(true);
						resizeToExit.setDuration(500);
						resizeToExit.setInterpolator(new LinearInterpolator());
		
						resizeToExit.addAnimation(new AlphaAnimation(0.0f, 1.0f));
		
						// The result image fades in while shrinking from 10x to normal size about
						// the display centre, over 500 ms.
						float endScale = 10.0f;
						resizeToExit.addAnimation(new ScaleAnimation(endScale, 1.0f, endScale, 1.0f, display.getWidth() / 2, display.getHeight() / 2));
		
						animatedFinish.startAnimation(resizeToExit);
					  }
		              	
		              	
				  }
				}, 250);
		     
		          
			}
	
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
		});

		
		// A single shared animation object keeps the background and the possession bar moving in
		// step with the pitch.
		TranslateAnimation otherTrans = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.ABSOLUTE,yOffset);
		otherTrans.setDuration(1000);
		otherTrans.setFillAfter(true);

		pitchView.startAnimation(trans);
		backgroundBlueImage.startAnimation(otherTrans);
		possessionBar.startAnimation(otherTrans);
		
	}
	
	@Override
	public void onResume() {
		
		// Sound 17 is resumed only after a pause, and the flag is checked before super.onResume.
		if (isPaused)
			getInterface().playSound(17);
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getInterface().stopSound(17);
	}


	public void goToSummaryScreen () {
		if( getActivity() != null){
			Handler handler = new Handler(Looper.getMainLooper());
			// Runs 250 ms later on the main looper, so the activity is checked again inside.
			handler.postDelayed(new Runnable() {
			  public void run() {
				if (getActivity() == null) {
					return;
				}
        		// The final scores are stored on the player match before the summary copies them.
        		Tournament tournament = ((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID);

        		((SkySportsApp) getActivity().getApplication()). getTournamentByID(tournamentID). getPlayerMatch().teamA_score = getLeftScore();
        		((SkySportsApp) getActivity().getApplication()). getTournamentByID(tournamentID). getPlayerMatch().teamB_score = getRightScore();

        		Summary summary = new Summary();
        		summary.leftName = tournament.getPlayerMatch().teamA.team_name;
        		summary.rightName = tournament.getPlayerMatch().teamB.team_name;
        		summary.leftGoals = getLeftScore();
        		summary.rightGoals = getRightScore();
        		// Possession is scaled down by 100, e.g. 48 becomes 0.48.
        		summary.leftPossession = getLeftPossession()/100.0f;
        		summary.rightPossession = getRightPossession()/100.0f;				
        		summary.tournamentID = tournamentID;
        		summary.questionPackID = questionPackID;
        		summary.carryForwardCoin = coinsForward;
        		summary.carryForwardXP = xpForward;
        		summary.roundName = "EXTRA TIME";

        		Bundle bundle = new Bundle();
        		bundle.putParcelable("summary", summary);
        		// Only the summary and the game flag are passed; no lifelineused entry is added.
        		bundle.putBoolean("game", true);

        		// The quiz is popped before the summary is pushed, so the summary takes its place.
        		getInterface().stopSound(17);
        		getInterface().popFragment();
        		getInterface().pushNextFragment(FragmentSummaryCup.class, bundle, false);
			  }
			}, 250);
        }
		        	
	}

	@Override
	public void givePlayerGoal() {
		// Each player goal adds one to the score and increments both goal achievements.
		leftScore ++;
		getInterface().incrementAchievement(getActivity().getString(R.string.achievement_goal_machine));
		getInterface().incrementAchievement(getActivity().getString(R.string.achievement_golden_boot));
	}

	@Override
	public void giveOpponentGoal() {
		// Opponent goals also refresh the right score view at once.
		rightScore ++;
		rightScoreView.setText(Integer.toString(rightScore));
	}
}
