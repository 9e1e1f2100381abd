/*
 * Runs one player's turn of a two-player, turn-based quiz match and then records it. The match and
 * a finish-only flag arrive as fragment arguments. The view puts the local player on the left,
 * loads that half's questions, and shows the opponent's score as "?" while a turn is open. When
 * the round ends, onRoundOver advances match.state; after a second-half turn, animationAtFinish
 * first plays a win, lose or draw animation. Both paths reach goToSummaryScreen, which copies
 * scores back into the match, and a played turn is uploaded by postMatchPlayed before the summary
 * screen opens.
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

import com.AdX.tag.AdXConnect;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.summary.FragmentSummaryMultiplayer;
import com.cysalor.sssq.helpers.TriggerHelper;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.RewardSet;
import com.cysalor.sssq.models.Rewards;
import com.cysalor.sssq.models.Summary;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestUpdateGame;
import com.zendenia.internal.tools.Utils;

public class FragmentQuizMultiplayer extends FragmentQuiz {
	/**
	 * When true the fragment only replays the end of the match: no questions are requested, the
	 * timer is paused at once, and goToSummaryScreen pushes the summary without posting the match.
	 */
	boolean showMatchFinishOnly = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getInterface().showTicker(false);
		// The "match" argument is required, since onViewCreated uses it without a null check.
		match = getArguments().getParcelable("match");
		showMatchFinishOnly = getArguments().getBoolean("showMatchFinishOnly");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getInterface().showTicker(false);

		// If the application has not finished initialising, the whole back stack is cleared
		// instead of building the screen.
		if (!((SkySportsApp) getActivity().getApplication()).initialised) {
			getInterface().popAll();
		} else {
			// Any match that is not in its first half uses the second setting, whatever its state.
			if (match.isFirstHalf()) {
				circleTimer.setDuration(1, 45);
			} else {
				circleTimer.setDuration(2, 45);
			}
			if (!showMatchFinishOnly) {
				// T1_* states load turn_1's questions and T2_* states load turn_2's; any other
				// state requests none.
				if (match.state.equals("T1_PACK")||match.state.equals("T1_P1")||match.state.equals("T1_P2")) {
					requestQuestions(match.turn_1.questions);
				} else if (match.state.equals("T2_PACK")||match.state.equals("T2_P2")||match.state.equals("T2_P1")) {
					requestQuestions(match.turn_2.questions);
				}
			}

			// The local player is always drawn on the left, so the left avatar, jersey and score
			// belong to whichever of player_1 or player_2 this device's user is.
			if (match.isPlayerOne(getActivity())) {
				leftAvatar.initWithUrl(match.player_1.user.avatar);
				rightAvatar.initWithUrl(match.player_2.user.avatar);

				leftScore = match.player_1.score;
				rightScore = match.player_2.score;

				leftJersey.setJersey(((SkySportsApp) getActivity().getApplication()).getTeamByID(match.player_1.user.team_id));
				rightJersey.setJersey(((SkySportsApp) getActivity().getApplication()).getTeamByID(match.player_2.user.team_id));
			} else {
				leftAvatar.initWithUrl(match.player_2.user.avatar);
				rightAvatar.initWithUrl(match.player_1.user.avatar);

				leftJersey.setJersey(((SkySportsApp) getActivity().getApplication()).getTeamByID(match.player_2.user.team_id));
				rightJersey.setJersey(((SkySportsApp) getActivity().getApplication()).getTeamByID(match.player_1.user.team_id));

				leftScore = match.player_2.score;
				rightScore = match.player_1.score;
			}

			// While a turn is open, the opponent's score stays hidden; animationAtFinish reveals
			// it later.
			if (match.state.equals("T1_PACK")||match.state.equals("T1_P1")||match.state.equals("T1_P2")||match.state.equals("T2_PACK")||match.state.equals("T2_P1")||match.state.equals("T2_P2")) {
				leftScoreView.setText(Integer.toString(leftScore));
				rightScoreView.setText("?");
			} else {
				leftScoreView.setText(Integer.toString(leftScore));
				rightScoreView.setText(Integer.toString(rightScore));
			}
			
			if (!showMatchFinishOnly) {
				AdXConnect.getAdXConnectEventInstance(getActivity().getApplicationContext(), "Number_of_game_session", "", "");
				// Only first-half states post the start event; a second-half turn posts nothing
				// here.
				if (match.state.equals("T1_PACK")) {
					// starting first half kick off
					getInterface().postAnalytics("h2h_match_started");
				} else if (match.state.equals("T1_P1")) {
					// resuming first half kick off
					getInterface().postAnalytics("h2h_match_started");
				} else if (match.state.equals("T1_P2")) {
					// resuming first half kick off
					getInterface().postAnalytics("h2h_match_started");
				}
			}
			
			// In finish-only mode the timer stops and the end animation runs straight away, which
			// later leads to goToSummaryScreen.
			if (showMatchFinishOnly) {
				getInterface().showProgress(false);
				circleTimer.pause();
				animationAtFinish();
			}
			getInterface().showTicker(false);
		}
	}

	@Override
	public void givePlayerGoal() {
		// Each local goal also advances two achievements.
		leftScore++;
		getInterface().incrementAchievement(getActivity().getString(R.string.achievement_goal_machine));
		getInterface().incrementAchievement(getActivity().getString(R.string.achievement_golden_boot));
	}

	/**
	 * The opponent's score keeps the value loaded from the match for the whole of this player's
	 * turn.
	 */
	@Override
	public void giveOpponentGoal() {

	}

	/**
	 * Takes the time and returns the movement the ball should make, taking in
	 * account which side of the field it's currently on
	 */
	@Override
	public float moveBallCorrect(float time, float pos) {
		// Index i is the first gap whose time exceeds the answer time, so slower answers give a
		// larger i and a smaller move. In the own half (pos <= 50) the move is 50 - 1.5i: i = 0
		// gives 50 and i = 10 gives 35, and i from 18 to 20 is held at 24.5.
		for (int i = 0; i < timeGaps.length; i++) {
			if (time < timeGaps[i]) {
				if (pos <= 50) {
					if(i == 18 || i == 19 || i == 20) {
						return 24.5f;
					} else {
						return 50 - i * 1.5f;
					}
				} else {
					// With d = 100 - pos this reduces to d - ((d/2 - 0.5) / 20) * i, which falls
					// from d at i = 0 to d/2 + 0.5 at i = 20. For pos = 70 that is 30 at i = 0 and
					// 15.5 at i = 20.
					return (float) (100 - pos - ((100 - pos - ((100 - pos) / 2f + 0.5)) / 20.0) * i);
				}

			}
		}
		// An answer slower than every gap gets the same result as i = 20 in either half.
		if (pos <= 50) {
			return 24.5f;
		} else {
			return (float) (100 - pos - ((100 - pos - ((100 - pos) / 2f + 0.5)) / 20.0) * 20.0);

		}
	}

	@Override
	public float moveBallIncorrect(float time, float pos) {
		
		// A wrong answer returns a negative move that grows with i. From pos >= 50 it is -i. Below
		// that it is -(0.4 * pos / 20) * i, so at pos = 40 each step costs 0.8 and i = 5 gives -4.
		// pos = 50 falls in the first branch here but in the own-half branch of moveBallCorrect.
		for (int i = 0; i < timeGaps.length; i++) {
			if (time < timeGaps[i]) {
				if(pos>=50){
					return -i;
				}else{
					return -(float) ((pos*0.4)/20.0 * i);
				}
			}
		}
		// Too slow for every gap counts as i = 20: -20 from pos >= 50, or -0.4 * pos otherwise
		// (-16 at pos = 40).
		if(pos>=50){
			return -20.0f;
		}else{
			return -(float) ((pos*0.4)/20.0 * 20.0);
		}
	}

	/**
	 * Advances match.state after the local turn. A *_PACK state becomes *_P1 for player one or
	 * *_P2 for player two, and P1 and P2 swap with each other. First-half states go straight to
	 * the summary, while second-half states run the finish animation, which reaches the summary
	 * afterwards. Any other state only posts the questions and plays the sound.
	 */
	@Override
	protected void onRoundOver() {
		postQuestionsPlayed(playedQuestions);
		getInterface().playSound(19);
		if (match.state.equals("T1_PACK")) {
			if (match.isPlayerOne(getActivity())) {
				match.state = "T1_P1";
				goToSummaryScreen();
			}else{
				match.state = "T1_P2";
				goToSummaryScreen();
			}
		} else if (match.state.equals("T1_P1")) {
			match.state = "T1_P2";
			goToSummaryScreen();
		}  else if (match.state.equals("T1_P2")) {
			match.state = "T1_P1";
			goToSummaryScreen();
		} else if (match.state.equals("T2_PACK")) {
			if (match.isPlayerOne(getActivity())) {
				match.state = "T2_P1";
				goToSummaryScreen();
			}else{
				match.state = "T2_P2";
				goToSummaryScreen();
			}
		} else if (match.state.equals("T2_P1")) {
			match.state = "T2_P2";
			animationAtFinish();
		}  else if (match.state.equals("T2_P2")) {
			match.state = "T2_P1";
			animationAtFinish();
		} 
	}

	/**
	 * Builds the summary 250 ms later on the main thread, and does nothing if the fragment has
	 * left its activity by then.
	 */
	public void goToSummaryScreen() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					Summary summary = new Summary();
					// Screen sides are mapped back to player_1 and player_2, and the current
					// scores are written into match so that the uploaded or forwarded match
					// carries them.
					if (match.isPlayerOne(getActivity())) {
						summary.leftName = match.player_1.user.username;
						summary.rightName = match.player_2.user.username;

						match.player_1.score = getLeftScore();
						match.player_2.score = getRightScore();

						summary.leftGoals = getLeftScore();
						summary.rightGoals = getRightScore();

						// Possession becomes a fraction, so 60 turns into 0.6.
						summary.leftPossession = getLeftPossession() / 100.0f;
						summary.rightPossession = getRightPossession() / 100.0f;

						summary.questionPackID = questionPackID;
						summary.carryForwardXP = xpForward;
						summary.carryForwardCoin = coinsForward;
					} else {
						summary.leftName = match.player_2.user.username;
						summary.rightName = match.player_1.user.username;

						match.player_1.score = getRightScore();
						match.player_2.score = getLeftScore();

						summary.leftGoals = getRightScore();
						summary.rightGoals = getLeftScore();

						summary.leftPossession = getRightPossession() / 100.0f;
						summary.rightPossession = getLeftPossession() / 100.0f;

						summary.questionPackID = questionPackID;
						summary.carryForwardXP = xpForward;
						summary.carryForwardCoin = coinsForward;
					}

					closeExitDialog();
					// Sound 17 is the same sound that onResume restarts and onPause stops.
					getInterface().stopSound(17);

					// addCarryValues later matches this roundName, ignoring case.
					if (match.isFirstHalf()) {
						summary.roundName = "FIRST HALF";
					} else if (match.isSecondHalf()) {
						summary.roundName = "SECOND HALF";
					}

					// A finish-only view replaces itself with the summary without posting
					// anything. A played turn first records rewards and uploads the match through
					// addCarryValues.
					if (showMatchFinishOnly) {
						Bundle bundle = new Bundle();
						bundle.putParcelable("match", match);
						bundle.putParcelable("summary", summary);
						bundle.putBoolean("game", true);
						getInterface().popFragment();
						getInterface().pushNextFragment(FragmentSummaryMultiplayer.class, bundle, false);
					} else {
						addCarryValues(summary);
					}
				}
			}
		}, 250);
	}
	
	/**
	 * Slides the pitch, background and possession bar down. It then shows a one-shot win, lose or
	 * draw animation chosen from the two scores, and finally opens the summary.
	 */
	public void animationAtFinish(){
		circleTimer.setFullTime();
		goalVideo.setVisibility(View.GONE);
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// The slide distance is the screen height minus the pitch, the navigation bar and two 10
		// dp margins. For a 1920 px screen, a 1000 px pitch, a 120 px bar and 30 px per 10 dp, it
		// is 740 px.
		final int height = display.getHeight() - pitchViewHeight - getNavBarHeight() - Utils.convertDp2Pixels(getActivity(), 10) - Utils.convertDp2Pixels(getActivity(), 10);
		pitchViewHolder.bringToFront();
		
		if (showMatchFinishOnly) // a played turn's session was counted as its view was created
			AdXConnect.getAdXConnectEventInstance(getActivity().getApplicationContext(), "Number_of_game_session", "", "");
		// Only pitchView's animation carries the listener, so the follow-up runs once even though
		// three views slide together; fillAfter keeps each view at its moved position.
		TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, height);
		trans.setDuration(1000L);
		trans.setFillAfter(true);
		// The opponent's score is revealed before the slide starts.
		rightScoreView.setText(Integer.toString(rightScore));
		trans.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					public void run() {
						if (getActivity() == null) {
							return; // the screen was left
						}
						// win_anim is loaded as a default, and the three branches cover every
						// ordering of the two scores.
						AnimationDrawable d = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.win_anim);
						if (leftScore > rightScore) {
							d = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.win_anim);
						} else if (leftScore < rightScore) {
							d = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.lose_anim);
						} else if (leftScore == rightScore) {
							d = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.draw_anim);
						}

						d.setOneShot(true);

						animatedFinish.setImageDrawable(d);

						// go to the summary 500ms after the finish animation (40ms per frame) has played
						Handler handler = new Handler(Looper.getMainLooper());
						// For a 25-frame drawable, the summary opens 1500 ms after this point.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								goToSummaryScreen();
							}
						}, 40 * d.getNumberOfFrames() + 500);

						d.start();

						animatedFinish.setVisibility(View.VISIBLE);
						AnimationSet set = new AnimationSet(true);
						set.setDuration(500);
						set.setInterpolator(new LinearInterpolator());
						set.addAnimation(new AlphaAnimation(0.0f, 1.0f));

						// The result grows in from ten times its size, pivoting on the screen
						// centre, while fading in over 500 ms.
						set.addAnimation(new ScaleAnimation(10.0f, 1.0f, 10.0f, 1.0f, display.getWidth() / 2, display.getHeight() / 2));
						animatedFinish.startAnimation(set);
					}
				}, 250);

			}
		});

		TranslateAnimation otherTrans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, height);
		otherTrans.setDuration(1000L);
		otherTrans.setFillAfter(true);

		pitchView.startAnimation(trans);
		backgroundBlueImage.startAnimation(otherTrans);
		possessionBar.startAnimation(otherTrans);
	}
	
	/**
	 * Adds this half's carried-forward coin and XP, plus a trigger-based completion bonus in XP,
	 * to the local player's reward record, then uploads the match. Rewards and its three sets are
	 * created together the first time, so later additions can rely on all three existing.
	 */
	public void addCarryValues(Summary summary){
		// A roundName that names neither half adds nothing, but the match is still posted.
		if(summary.roundName.toLowerCase().equals("first half")){
			if(match.isPlayerOne(getInterface())){
				if(match.player_1.matchRewards == null){
					match.player_1.matchRewards = new Rewards();
					match.player_1.matchRewards.firstHalf = new RewardSet();
					match.player_1.matchRewards.secondHalf = new RewardSet();
					match.player_1.matchRewards.bonus = new RewardSet();
				}
				match.player_1.matchRewards.firstHalf.coin += summary.carryForwardCoin;
				match.player_1.matchRewards.firstHalf.xp += summary.carryForwardXP;
				match.player_1.matchRewards.bonus.xp += TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.complete_1st_half");
			}else{
				if(match.player_2.matchRewards == null){
					match.player_2.matchRewards = new Rewards();
					match.player_2.matchRewards.firstHalf = new RewardSet();
					match.player_2.matchRewards.secondHalf = new RewardSet();
					match.player_2.matchRewards.bonus = new RewardSet();
				}
				match.player_2.matchRewards.firstHalf.coin += summary.carryForwardCoin;
				match.player_2.matchRewards.firstHalf.xp += summary.carryForwardXP;
				match.player_2.matchRewards.bonus.xp += TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.complete_1st_half");
			}
		}else if(summary.roundName.toLowerCase().equals("second half")){
			if(match.isPlayerOne(getInterface())){
				if(match.player_1.matchRewards == null){
					match.player_1.matchRewards = new Rewards();
					match.player_1.matchRewards.firstHalf = new RewardSet();
					match.player_1.matchRewards.secondHalf = new RewardSet();
					match.player_1.matchRewards.bonus = new RewardSet();
				}
				match.player_1.matchRewards.secondHalf.coin += summary.carryForwardCoin;
				match.player_1.matchRewards.secondHalf.xp += summary.carryForwardXP;
				match.player_1.matchRewards.bonus.xp += TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.complete_2nd_half");
			}else{
				if(match.player_2.matchRewards == null){
					match.player_2.matchRewards = new Rewards();
					match.player_2.matchRewards.firstHalf = new RewardSet();
					match.player_2.matchRewards.secondHalf = new RewardSet();
					match.player_2.matchRewards.bonus = new RewardSet();
				}
				match.player_2.matchRewards.secondHalf.coin += summary.carryForwardCoin;
				match.player_2.matchRewards.secondHalf.xp += summary.carryForwardXP;
				match.player_2.matchRewards.bonus.xp += TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.complete_2nd_half");
			}
		} 
		
		postMatchPlayed(summary);
	}
	
	/**
	 * Sound 17 is restarted only when coming back from a pause, and before the superclass resumes.
	 */
	@Override
	public void onResume() {
		if (isPaused) {
			getInterface().playSound(17);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		getInterface().stopSound(17);
	}
	
	/**
	 * Sends the whole match as JSON, with the device ID and token, to update the game by its _id.
	 * Progress stays shown until either callback hides it.
	 */
	private void postMatchPlayed(final Summary summary){
		RequestUpdateGame requestUpdateGame = new RequestUpdateGame(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A response can arrive after the user has left, so each callback checks
				// getActivity() before touching the interface.
				if (getActivity() != null) {
					getInterface().showProgress(false);
					getInterface().showToast("Game Update Failed.");
					getInterface().throwNetworkError();
				}
			}
		}, new Response.Listener<Match>() {
			@Override
			public void onResponse(final Match response) {
				if (getActivity() != null) {
					getInterface().showProgress(false);
					getInterface().postAnalytics("h2h_match_completed");
					Bundle bundle = new Bundle();
					// The summary receives the match returned by the server rather than the local
					// copy.
					bundle.putParcelable("match", response);
					bundle.putParcelable("summary", summary);
					bundle.putBoolean("game", true);
					
					getInterface().popFragment();

					// move to the summary screen
					if(match.isFirstHalf()){
						// Both player cases and both halves push the same summary fragment with
						// the same bundle.
						if(!match.isPlayerOne(getInterface())){
							getInterface().pushNextFragment(FragmentSummaryMultiplayer.class, bundle,false);
						}else{							
							getInterface().pushNextFragment(FragmentSummaryMultiplayer.class, bundle,false);
						}
					}else{
						getInterface().pushNextFragment(FragmentSummaryMultiplayer.class, bundle, false);
					}
				}
			}
		}, match.toJsonElement(), UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()), match._id);
		getInterface().showProgress(true);
		// The tag lets the queue cancel this request by tag through cancelAll.
		requestUpdateGame.setTag("requestUpdateGame");
		getQueue().add(requestUpdateGame);
	}
	
}
