/*
 * Drives the pre-match screen for a single-player cup match against a CPU opponent, built on the
 * shared kickoff screen in the parent class. onCreateView reads a tournament ID and an optional
 * question pack from the arguments, resolves the player's current match from the application
 * object, and stores the pack on the tournament. onViewCreated then fills the round label, trophy
 * image and pack name from that tournament. The kick-off button leads, possibly through a
 * tutorial, to doMatchBallAnimation, which spends a match ball only in the first half, and then to
 * startQuiz, which pushes the quiz screen for the match stage; getGameInfo and getSummary turn the
 * cached match into the objects those screens read.
 */
package com.cysalor.sssq.fragments.kickoff;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.AdX.tag.AdXConnect;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.fragments.quiz.FragmentQuizCup;
import com.cysalor.sssq.fragments.quiz.FragmentQuizCupExtraTime;
import com.cysalor.sssq.fragments.quiz.FragmentQuizPenalties;
import com.cysalor.sssq.fragments.shop.FragmentShop;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.CupMatch;
import com.cysalor.sssq.models.GameInfo;
import com.cysalor.sssq.models.WSSummary;
import com.cysalor.sssq.models.WSTurn;
import com.cysalor.sssq.settings.AppSettings;
import com.zendenia.internal.tools.ForgotArgumentException;
import com.squareup.picasso.Picasso;

public class FragmentKickoffCup extends FragmentKickoff {

	/**
	 * The player's current match, captured once in onCreateView. getSummary and getGameInfo read
	 * teams and scores from this reference, while the stage checks elsewhere query the tournament
	 * again.
	 */
	private CupMatch cupMatch;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Arguments are required because the tournament ID comes from them, so a missing bundle
		// throws at once.
		if (getArguments() == null) {
			throw new ForgotArgumentException("Forgot CupMatch");
		}
		String questionPackID = getArguments().getString("questionPack");
		tournamentID = getArguments().getString("tournamentID");
		cupMatch = ((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).getPlayerMatch();

		// A tournament ID of "-1" is rejected as an unset argument.
		if (tournamentID.equals("-1")) {
			throw new ForgotArgumentException("Forgot TournamentID");
		}
		// Only a non-null pack ID overwrites the tournament's stored pack, so opening without one
		// keeps the earlier pack, which onViewCreated later shows by name.
		if (questionPackID != null) {
			((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).questionpack_id = questionPackID;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);		GAReportAnalytics("Single Player - Kick Off");
		// If the application data is not initialised, the whole back stack is popped instead of
		// building the screen from tournament data.
		if (!((SkySportsApp) getActivity().getApplication()).initialised) {
			getInterface().popAll();
		} else {

			title.setText(((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).cup.cup_name);

			// currentRound 0 maps to last 16, 1 to quarter-final, 2 to semi-final and 3 to final;
			// any other value leaves the round label's text as it was.
			if (((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).currentRound == 0)
				round.setText(this.getString(com.cysalor.sssq.R.string.SUMMARY_SCREEN_LBL_LAST16));
			else if (((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).currentRound == 1)
				round.setText(this.getString(com.cysalor.sssq.R.string.SUMMARY_SCREEN_LBL_QFINAL));
			else if (((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).currentRound == 2)
				round.setText(this.getString(com.cysalor.sssq.R.string.SUMMARY_SCREEN_LBL_SFINAL));
			else if (((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).currentRound == 3)
				round.setText(this.getString(com.cysalor.sssq.R.string.SUMMARY_SCREEN_LBL_FINAL));


			// The stage suffix is appended to the round label, so round 1 in stage "secondHalf"
			// reads as the quarter-final text followed by " - Half Time". Extra time and penalties
			// also relabel the kick-off button, and only the first half logs the single-player
			// played event.
			if ((((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).getPlayerMatch().stage)
					.equals("firstHalf")) {
				round.setText(round.getText().toString() + " - Kick Off");
				AdXConnect.getAdXConnectEventInstance(getActivity().getApplicationContext(), "Game_type_played_single_player", "", "");
			}
			else if ((((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).getPlayerMatch().stage)
					.equals("secondHalf")) {
				round.setText(round.getText().toString() + " - Half Time");
			}
			else if ((((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).getPlayerMatch().stage)
					.equals("extraTime")) {
				round.setText(round.getText().toString() + " - Extra Time");
				kickOff.setText("Play Extra Time");
			}
			else if ((((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).getPlayerMatch().stage)
					.equals("penalties")) {
				round.setText(round.getText().toString() + " - Penalties");
				kickOff.setText("Penalties");
			}

			Picasso.with(getActivity())
					.load(((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).cup.cup_trophy_image)
					.fit().into(trophy);

			//Lifelines
			showLifelineTutorial();
			// Cup matches show the lifeline purchase area in place of the level display.
			buyLifeLinesLayout.setVisibility(View.VISIBLE);
			levelLayout.setVisibility(View.GONE);

			//question Pack Menu
			changeQuestionPackButton.setVisibility(View.GONE);
			changeQuestionPack.setVisibility(View.VISIBLE);
			// Linear search for the shop pack whose id matches the tournament's pack. If none
			// matches, the label keeps its existing text; if several match, the last one wins.
			for (int i = 0; i < ((SkySportsApp) getActivity().getApplication()).shop_question_pack.size(); i++) {

				if (((SkySportsApp) getActivity().getApplication()).shop_question_pack.get(i).id
						.equals(((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).questionpack_id)) {
					changeQuestionPackText.setText(((SkySportsApp) getActivity().getApplication()).shop_question_pack.get(i).name);
				}
			}
			scoreTextView.setVersus();
		}
	}


	/**
	 * Player one is the user and player two is team B. The current scores go into the first-half
	 * goal slots whatever the stage is.
	 */
	@Override
	protected void getSummary() {
		WSSummary sumObj = new WSSummary();
		sumObj.p1ID = ((SkySportsApp) getActivity().getApplication()).user.player_id;
		sumObj.p2Name = cupMatch.teamB.team_name;
		sumObj.p1Name = ((SkySportsApp) getActivity().getApplication()).getTeamByID(((SkySportsApp) getActivity().getApplication()).user.team_id).team_name;
		sumObj.stage = cupMatch.stage;
		sumObj.p1Goals.firstHalf = cupMatch.teamA_score;
		sumObj.p2Goals.firstHalf = cupMatch.teamB_score;
		sumObj.p1team = ((SkySportsApp) getActivity().getApplication()).user.team_id;
		sumObj.p2team = cupMatch.teamB.team_id;
		sumObj.p1avatar = ((SkySportsApp) getActivity().getApplication()).user.avatar;

		showSummary(sumObj);

	}
    /**
     * The push is guarded so nothing happens once the fragment has no activity.
     */
    @Override
    protected void onTriviaTurn(WSTurn data, Bundle bundle) {
        if(getActivity() != null)
        {
            getInterface().pushNextFragment(FragmentQuizCup.class, bundle, true);
        }
    }

    /**
     * Tag turns need no action on this screen.
     */
    @Override
    protected void onTagTurn(WSTurn data, Bundle bundle) {
    }

	/**
	 * Team A is shown on the left and team B on the right. The round name carries the same stage
	 * string that startQuiz branches on.
	 */
	@Override
	protected GameInfo getGameInfo() {
		GameInfo gameInfo = new GameInfo();
		gameInfo.leftName = cupMatch.teamA.team_name;
		gameInfo.rightName = cupMatch.teamB.team_name;
		gameInfo.rightScore = cupMatch.teamB_score;
		gameInfo.leftScore = cupMatch.teamA_score;
		gameInfo.isCpuOpponent = true;
		gameInfo.roundName = ((SkySportsApp) getActivity().getApplication()).getTournamentByID(tournamentID).getPlayerMatch().stage;

		return gameInfo;
	}

	@Override
	public void onClick(View v) {
		getInterface().playSound(16);
		switch (v.getId()) {
		case R.id.back:
			getInterface().onBackPressed();
			break;

		case R.id.match_ball_view:
			Bundle bball = new Bundle();
			bball.putString("shoptype", "matchballs");
			getInterface().pushNextFragment(FragmentShop.class, bball, true);
			break;

		case R.id.coin_view:
			Bundle coin = new Bundle();
			coin.putString("shoptype", "coins");
			getInterface().pushNextFragment(FragmentShop.class, coin, true);
			break;
		// Each of the three lifeline buttons animates, then posts its own lifeline key to the
		// parent class.
		case R.id.power_fifty_fifty:
			getInterface().scaleBounceAnim(v);
			postLifelineAdd("5050");
			break;

		case R.id.power_pundits:
			getInterface().scaleBounceAnim(v);
			postLifelineAdd("pundits");
			break;

		case R.id.power_studio:
			getInterface().scaleBounceAnim(v);
			postLifelineAdd("studio");
			break;

		case R.id.kickOff:
			// With tutorials enabled and this tutorial stage due, the tutorial runs first and its
			// continue button calls doMatchBallAnimation; otherwise the animation starts at once.
			if(AppSettings.getTutorialPrefs(getActivity())&& TutorialHelper.shouldShow(getInterface(), TutorialHelper.Stage.TUT_02_CUP_FIRST_KICK_OFF.toString()))
				showTutorial();
			else
				doMatchBallAnimation();
			break;
		}
	}

	public void doMatchBallAnimation(){

		if ((((SkySportsApp) getActivity().getApplication())
				.getTournamentByID(tournamentID).getPlayerMatch().stage)
				.equals("firstHalf")) { //If First Half, then remove a Match Ball

			// Runs after the ball animation. With unlimited match balls the quiz starts without
			// spending one; otherwise it starts only when removeMatchBall returns true, so a
			// failed removal leaves the player on this screen.
			matchBallAnimation(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (((SkySportsApp) getActivity().getApplication())
							.matchballUnlimited == true) {
						startQuiz();
					} else {
						if (((SkySportsApp) getActivity().getApplication())
								.removeMatchBall(getActivity()) == true) {
							// The on-screen count drops by one only while the stored amount is
							// non-zero, so a label of 3 becomes 2. The label text is parsed, so it
							// must hold an integer.
							if (((SkySportsApp) getActivity()
									.getApplicationContext()).matchball.amount != 0)
								matchballs.setText(""
										+ (Integer.parseInt(matchballs
												.getText().toString()) - 1));
							startQuiz();
						}
					}
				}

			});

		} else { //Else continue with Kick Off

			// Later stages start the quiz without taking a match ball.
			startQuiz();

		}

	}

	/**
	 * Clears the application's tutorial queue, then chooses the quiz screen by stage: both halves
	 * use the cup quiz, extra time and penalties use their own screens, and any other stage starts
	 * nothing.
	 */
	private void startQuiz() {

		((SkySportsApp) getActivity().getApplication()).tutorialQueue.clear();

		// Each branch passes the same game info and tournament ID and pops two fragments before
		// pushing, so the quiz replaces this screen and the one beneath it. These pushes pass
		// false where the shop and trivia pushes pass true.
		if ((((SkySportsApp) getActivity().getApplication())
				.getTournamentByID(tournamentID).getPlayerMatch().stage)
				.equals("firstHalf")
				|| (((SkySportsApp) getActivity().getApplication())
						.getTournamentByID(tournamentID).getPlayerMatch().stage)
						.equals("secondHalf")) {
			GameInfo gameinfo = getGameInfo();
			Bundle gi = new Bundle();
			gi.putParcelable("gameInfo", gameinfo);
			gi.putString("tournamentID", tournamentID);
			getInterface().popFragment();
			getInterface().popFragment();

			getInterface().pushNextFragment(FragmentQuizCup.class, gi,
					false);

		}
		else if ((((SkySportsApp) getActivity().getApplication())
				.getTournamentByID(tournamentID).getPlayerMatch().stage)
				.equals("extraTime")) {
			GameInfo gameinfo = getGameInfo();
			Bundle gi = new Bundle();
			gi.putParcelable("gameInfo", gameinfo);
			gi.putString("tournamentID", tournamentID);
			getInterface().popFragment();
			getInterface().popFragment();

			getInterface().pushNextFragment(FragmentQuizCupExtraTime.class, gi,
					false);

		}
		else if ((((SkySportsApp) getActivity().getApplication())
				.getTournamentByID(tournamentID).getPlayerMatch().stage)
				.equals("penalties")) {
			GameInfo gameinfo = getGameInfo();
			Bundle gi = new Bundle();
			gi.putParcelable("gameInfo", gameinfo);
			gi.putString("tournamentID", tournamentID);
			getInterface().popFragment();
			getInterface().popFragment();

			getInterface().pushNextFragment(FragmentQuizPenalties.class, gi,
					false);

		}

	}

	private void showTutorial() {
		// The tutorial message is formatted with the current match ball amount from the
		// application context.
		TutorialBuilder builder = new TutorialBuilder(getActivity())
				.setType(TutorialBuilder.TutorialType.b2)
				.setMessage(
						getString(
								R.string.TUT_02_CUP_FIRST_KICK_OFF,
								((SkySportsApp) getActivity()
										.getApplicationContext()).matchball.amount))
				.setButtonOne(R.string.BTN_CONTINUE, new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						doMatchBallAnimation();
					}
				});

		TutorialHelper.showTutorial(getActivity(), builder,
				TutorialHelper.Stage.TUT_02_CUP_FIRST_KICK_OFF, true);
	}

	private void showLifelineTutorial() {
		// The lifeline count in the message comes from the "TUT_02_LIFELINES_AMOUNT" query, and
		// the continue button is given no listener.
		TutorialBuilder builder = new TutorialBuilder(getActivity())
				.setType(TutorialBuilder.TutorialType.a2)
				.setMessage(
						getString(
								R.string.TUT_02_LIFELINES,
								((SkySportsApp) getActivity().getApplication())
										.queryFuseboxx("TUT_02_LIFELINES_AMOUNT")))
				.setButtonOne(R.string.BTN_CONTINUE, null);

		TutorialHelper.showTutorial(getActivity(), builder,
				TutorialHelper.Stage.TUT_02_LIFELINES, true);
	}
}
