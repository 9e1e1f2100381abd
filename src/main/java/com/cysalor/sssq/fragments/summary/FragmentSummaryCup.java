/*
 * Shows the result screen after each stage of a single-player cup match (half time, full time,
 * extra time, penalties) and sends the player on to the next step. onCreate reads the summary and
 * flags from the arguments. onViewCreated keeps the tournament for a paid replay, banks the match
 * rewards, simulates the remaining rounds after a loss, advances the round, queues a cup-won
 * dialog and posts the tournament to the server. getNextRound turns the stage flags and the score
 * into an outcome string, and showSummary (layout) and goToNextRound (navigation) both branch on
 * that string. Tournaments, cups, the user and a dialog queue live on the shared application
 * object, which every method reads and changes.
 */
package com.cysalor.sssq.fragments.summary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.apptentive.android.sdk.Apptentive;
import com.zalvebex.fuseapi.FuseAPI;
import com.zalvebex.util.FuseAdCallbackImpl;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.customui.SquareRichImage;
import com.cysalor.sssq.customui.anim.CoinAnimator;
import com.cysalor.sssq.customui.dialog.SkySportsDialog;
import com.cysalor.sssq.fragments.cup_lobby.FragmentCupLobby;
import com.cysalor.sssq.fragments.dialogs.FragmentDialogLevelUp;
import com.cysalor.sssq.fragments.dialogs.FragmentDialogRankUp;
import com.cysalor.sssq.fragments.dialogs.FragmentDialogWonCup;
import com.cysalor.sssq.fragments.quiz.FragmentQuizCup;
import com.cysalor.sssq.fragments.quiz.FragmentQuizCupExtraTime;
import com.cysalor.sssq.fragments.quiz.FragmentQuizPenalties;
import com.cysalor.sssq.fragments.shop.FragmentShop;
import com.cysalor.sssq.fragments.trophies.FragmentTrophies;
import com.cysalor.sssq.helpers.InternalTournamentReceiver;
import com.cysalor.sssq.helpers.TriggerHelper;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.Cup;
import com.cysalor.sssq.models.CupMatch;
import com.cysalor.sssq.models.GameInfo;
import com.cysalor.sssq.models.RewardSet;
import com.cysalor.sssq.models.Rewards;
import com.cysalor.sssq.models.Summary;
import com.cysalor.sssq.models.Tournament;
import com.cysalor.sssq.models.Trophy;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestPostCupPlayed;
import com.zendenia.internal.tools.RWLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class FragmentSummaryCup extends FragmentSummary {

	/**
	 * Read from the "lifelineused" argument. When true, showTutorialHalfLost stays silent even if
	 * the player still holds lifelines.
	 */
	boolean lifeLineUsed = false;
	/**
	 * Totals built in addCarryValues by summing the first-half, second-half and bonus reward sets.
	 * They are shown on screen and credited to the user once the match has finished.
	 */
	int totalXpCount, totalCoinCount;
	SquareRichImage straightToPens, replay;
	/**
	 * rollBackCurrentRound is an int copy of the round index taken in onViewCreated before any
	 * advance, so it keeps that value after the tournament moves on. replayMatchDialog switches on
	 * it to decide which later round lists to clear.
	 */
	int rollBackCurrentRound = 0;
	/**
	 * The tournament reference looked up in onViewCreated. replayMatchDialog resets its fields and
	 * puts it back into the application's tournament list.
	 */
	Tournament rollBackTournament;
	/**
	 * Taken from the "game" argument. It gates the one-off work: banking rewards, advancing the
	 * round, queuing dialogs and posting to the server. It is set back to false once that block
	 * has run.
	 */
	boolean straightFromGame = false;
	/**
	 * Outcome string computed before the round advances. showSummary checks it for "won cup"
	 * because the current getNextRound answer depends on the round index, which moves on after
	 * advanceRound.
	 */
	String roundAtStart = "";
	/**
	 * Set only when the quarter finals have to be simulated, which means the player went out in
	 * the last 16. showTutorialLost uses it to pick the last-16 loss text.
	 */
	boolean isLostInFirstRound = false;
	/**
	 * Opponent name and scoreline of the match just played, taken before the round advances. The
	 * ticker string and both share texts use them so they describe this match and not the next.
	 */
	String previousTeam = "", previousScore = "";
	int previousRound = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null here. A missing "summary" leaves summary null, and
		// showSummary then pops this fragment. Missing booleans read as false, per the Bundle API.
		summary = getArguments().getParcelable("summary");
		lifeLineUsed = getArguments().getBoolean("lifelineused");
		straightFromGame = getArguments().getBoolean("game");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        getInterface().showTicker(false);

        // Without an initialised application object none of the tournament lookups below can be
        // relied on, so the whole fragment stack is popped and nothing else runs.
        if (!((SkySportsApp)getActivity().getApplication()).initialised) {
            getInterface().popAll();
        }
        else {

            // Both lookups run before addCarryValues and advanceRound, so the replay snapshot
            // records the round the player was in when this screen opened.
            rollBackTournament = ((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID);
            rollBackCurrentRound = ((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).currentRound;

            straightToPens = (SquareRichImage) view.findViewById(R.id.skipToPenaltiesButton);
            replay = (SquareRichImage) view.findViewById(R.id.replayMatchButton);

            straightToPens.setBottomTextDrawable(getResources().getDrawable(R.drawable.coins_icon));
            replay.setBottomTextDrawable(getResources().getDrawable(R.drawable.coins_icon));

            // getNextRound reads the stage flags (isSecondHalf and the others), which showSummary
            // sets from the summary's round name. The answer therefore depends on showSummary
            // having run on this summary.
            roundAtStart = getNextRound();
            if (straightFromGame) // once: the view made again (back from the shop) neither pays nor advances again
                addCarryValues();

            // remember the match details before the round advances
            Tournament t = ((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID);
            // teamA is the player's side (showSummary puts the user's avatar and teamA's jersey on
            // the left), so teamB is the opponent. A 2-1 win stores previousScore as "2-1".
            previousTeam = t.getPlayerMatch().teamB.team_name;
            previousScore = t.getPlayerMatch().teamA_score + "-" + t.getPlayerMatch().teamB_score;
            previousRound = t.getCurrentRound();

            if (straightFromGame) {

                // After a loss, every round still empty is simulated first, so the bracket is
                // complete before the round advances.
                if (getNextRound().equals("lost")) {
                    completeTournamentOnPlayerLose();
                }

                ((SkySportsApp) getActivity().getApplication()).getTournamentByID(summary.tournamentID).advanceRound();
                if (!getNextRound().equals("won cup")) {
                    // A reminder alarm is set for any outcome other than a cup win, replacing any
                    // earlier one.
                    createScheduledNotification();
                }
                if (getNextRound().equals("won cup")) {

                    kickOffButton.setText(getString(R.string.CUP_SUMMARY_SCREEN_BTN_PLAY_NEXT));

                    Bundle args = new Bundle();

                    // Picks the cup after the one just won for the dialog. With cups [A, B, C],
                    // winning B gives cup=C and previouscup=B. Winning C, the last cup, passes C
                    // as both.
                    for (int i = 0; i < ((SkySportsApp)getActivity().getApplication()).cups.size(); i++) {
                        if (((SkySportsApp)getActivity().getApplication()).cups.get(i).cup_id.equals(summary.tournamentID)) {
                            if (((SkySportsApp)getActivity().getApplication()).cups.size() != i + 1) {
                                args.putSerializable("cup", ((SkySportsApp)getActivity().getApplication()).cups.get(i + 1));
                                args.putSerializable("previouscup", ((SkySportsApp)getActivity().getApplication()).cups.get(i));
                                args.putString("team", previousTeam);
                                args.putString("score", previousScore);
                            }
                            else {
                                args.putSerializable("cup", ((SkySportsApp)getActivity().getApplication()).cups.get(i));
                                args.putSerializable("previouscup", ((SkySportsApp)getActivity().getApplication()).cups.get(i));
                                args.putString("team", previousTeam);
                                args.putString("score", previousScore);
                            }
                        }
                    }

                    // The dialog is only queued here. The delayed runnable below calls
                    // showWaitingDialogs on the application object.
                    FragmentDialogWonCup wonCupDialog = new FragmentDialogWonCup();
                    wonCupDialog.setArguments(args);
                    ((SkySportsApp)getActivity().getApplication()).dialogQueue.add(wonCupDialog);

                    ((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).trophy++;
                    ((SkySportsApp) getActivity().getApplication()).user.trophies.add(new Trophy());

                    Apptentive.engage(getActivity(), "Single_Player_Cup_Win");

                    getInterface().incrementAchievement(getActivity().getString(R.string.achievement_cup_legend));
                }

                // Only finished matches get here ("won cup", "full" or "lost"). Half time and
                // draws going to extra time or penalties skip the tutorial, the ticker update and
                // the coin animation.
                if (getNextRound().equals("won cup") || getNextRound().equals("full") || getNextRound().equals("lost")) {

                    // The tutorial is chosen from the raw goal count. A 2-1 result shows the win
                    // tutorial, a level scoreline the draw tutorial, and anything else the loss
                    // tutorial.
                    if (summary.leftGoals > summary.rightGoals) {
                        showTutorialWin();
                    } else if (summary.leftGoals == summary.rightGoals) {
                        showTutorialDraw();
                    } else {
                        showTutorialLost();
                    }

                    // store the latest result for the ticker
                    storeStringForTicker();

                    // The coin burst plays only when the reward panel is on screen. Its target is
                    // 80% across and 75% down the display, so on a 1080 x 1920 screen 30 coins fly
                    // to (864, 1440).
                    if(gameRewardLayout.getVisibility() == View.VISIBLE){
                        // Get the size of the screen
                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                        int width = display.getWidth();
                        int height = display.getHeight();

                        CoinAnimator coinsAnim = new CoinAnimator(getActivity(), coins);

                        coinsAnim.batch(30, (int)(width*0.8), (int)(height*0.75));
                    }
                }

                // Posts the whole tournament once per finished stage straight from a game.
                // Clearing the flag afterwards keeps later calls on this instance from repeating
                // the one-off work.
                postCupPlayed(summary.tournamentID);
                straightFromGame = false;
            }

            ((SkySportsApp)getActivity().getApplication()).updateUIHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if(getActivity() != null){
                        // A rise in coins is animated through countUpNumbers. Otherwise the label
                        // is set directly and previousCoins is synced so the next comparison
                        // starts from the shown value.
                        if (((SkySportsApp)getActivity().getApplication()).user.coins > previousCoins) {
                            countUpNumbers();
                        } else {
                            coins.setText(getInterface().addCommasToNumber(((SkySportsApp)getActivity().getApplication()).user.coins));
                            previousCoins = ((SkySportsApp)getActivity().getApplication()).user.coins;
                        }
                        matchballs.setText("" + ((SkySportsApp) getActivity().getApplication()).matchball.amount);

                        leftLevel.setText("" + ((SkySportsApp) getActivity().getApplication()).getLevelFromXP(((SkySportsApp) getActivity().getApplication()).user.xp).xp_level);
                        setPlayerSeekBar(((SkySportsApp)getActivity().getApplication()).getLevelFromXP(((SkySportsApp)getActivity().getApplication()).user.xp),
                                ((SkySportsApp)getActivity().getApplication()).getNextLevelFromXP(((SkySportsApp)getActivity().getApplication()).user.xp),
                                ((SkySportsApp)getActivity().getApplication()).user.xp);
                    }
                }
            };

            // About 1.1 seconds after the view is built, the in-game flag is cleared, queued
            // dialogs (such as the cup-won one) are shown, and the kick-off button is made
            // clickable.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if(getActivity() != null){
                        ((SkySportsApp) getActivity().getApplication()).isInGame = false;
                        ((SkySportsApp) getActivity().getApplication()).showWaitingDialogs();
                        kickOffButton.setClickable(true);
                    }
                }

            }, 1100);

            getInterface().showTicker(false);
        }

	}

    /**
     * Builds "<cup> - <round>: <player team> <score> <opponent>", for example "League Cup - Semi
     * Final: Reds 2-1 Blues". It uses previousRound, so the label names the match just played even
     * after the round has advanced. An index outside 0 to 3 adds no round name.
     */
    public void storeStringForTicker() {

        String latestResult = ((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).cup.cup_name + " - ";

        // Append the round name
        if (previousRound == 0) {
            latestResult += "Last 16";
        } else if (previousRound == 1) {
            latestResult += "Quarter Finals";
        } else if (previousRound == 2) {
            latestResult += "Semi Final";
        } else if (previousRound == 3) {
            latestResult += "Final";
        }

        // append the player's team name
        latestResult += ": " + ((SkySportsApp) getActivity().getApplication()).getTeamByID(((SkySportsApp) getActivity().getApplication()).user.team_id).team_name;

        // Append the final game scoreline
        latestResult += " " + previousScore + " " + previousTeam;

        UserSettings.setLatestCupResult(getActivity(), latestResult);    //Store string in the user settings

        getInterface().showTicker(false);

    }

	/**
	 * Fills each knockout round that is still empty by pairing the winners of consecutive matches
	 * in the round before. Eight last-16 matches become four quarter finals, those become two
	 * semis, then one final. Each round needs an even number of matches because match i is paired
	 * with match i+1.
	 */
	public void completeTournamentOnPlayerLose() {

		// sim first round
		if (((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).quarter.isEmpty()) {

			isLostInFirstRound = true;

			// single player lost in first round
			List<CupMatch> currentMatches = ((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).getMatchesForRound(0);
			List<CupMatch> nextMatches = new ArrayList<CupMatch>();
			Random gen = new Random(System.currentTimeMillis());
			for (int i = 0; i < currentMatches.size(); i+=2) {
				CupMatch match = new CupMatch();
				match.teamA = currentMatches.get(i).getWinner();
				match.teamB = currentMatches.get(i + 1).getWinner();
				// Each side gets 1 to 5 goals. On a tie teamA gets one more, so teamA wins every
				// tie and can reach 6, for example 3-3 becoming 4-3.
				match.teamA_score = gen.nextInt(5) + 1;
				match.teamB_score = gen.nextInt(5) + 1;

				// avoid a draw
				if (match.teamA_score == match.teamB_score) {
					match.teamA_score++;
				}

				nextMatches.add(match);
			}
			((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).setMatchesForRound(nextMatches, 1);
			((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).currentRound = 1;

		}

		// sim second round
		if (((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).semi.isEmpty()) {

			// simulate match
			List<CupMatch> currentMatches = ((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).getMatchesForRound(1);
			List<CupMatch> nextMatches = new ArrayList<CupMatch>();
			Random gen = new Random(System.currentTimeMillis());
			for (int i = 0; i < currentMatches.size(); i+=2) {
				CupMatch match = new CupMatch();
				match.teamA = currentMatches.get(i).getWinner();
				match.teamB = currentMatches.get(i + 1).getWinner();
				match.teamA_score = gen.nextInt(5) + 1;
				match.teamB_score = gen.nextInt(5) + 1;

				// avoid a draw
				if (match.teamA_score == match.teamB_score) {
					match.teamA_score++;
				}

				nextMatches.add(match);
			}
			((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).setMatchesForRound(nextMatches, 2);
			((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).currentRound = 2;

		}

		// sim third round
		if (((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).finals.isEmpty()) {

			// simulate match
			List<CupMatch> currentMatches = ((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).getMatchesForRound(2);
			List<CupMatch> nextMatches = new ArrayList<CupMatch>();
			Random gen = new Random(System.currentTimeMillis());
			for (int i = 0; i < currentMatches.size(); i+=2) {
				CupMatch match = new CupMatch();
				match.teamA = currentMatches.get(i).getWinner();
				match.teamB = currentMatches.get(i + 1).getWinner();
				match.teamA_score = gen.nextInt(5) + 1;
				match.teamB_score = gen.nextInt(5) + 1;

				// avoid a draw
				if (match.teamA_score == match.teamB_score) {
					match.teamA_score++;
				}

				nextMatches.add(match);
			}
			((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).setMatchesForRound(nextMatches, 3);
			((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).currentRound = 3;

		}

        getInterface().showTicker(false);

	}

	/**
	 * Reads the round index from the tournament, not the summary. Rounds 0 to 3 are last 16,
	 * quarter final, semi final and final. A value above 3 means the final has been won.
	 */
	public int getRound() {
		return ((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).getCurrentRound();
	}

	/**
	 * Exactly one stage flag is expected to be set, and the first true one in the order second
	 * half, extra time, penalties decides the branch. With none set the player is at half time, so
	 * the next step is "second half".
	 */
	public String getNextRound() {

		// full time
		if (isSecondHalf) {

			// win
			if (playerWon()) {

				// was this a final?
				if (getRound() > 3) {
					// "won cup" needs both a win and a round index above 3. A won final still on
					// index 3 gives "full" until advanceRound moves the index on.
					return "won cup";
				} else {
					return "full"; 	// so we can jump back to cup lobby
				}

			} else if (playerDraw()) {

				// A full-time draw goes to extra time. A draw after extra time goes to penalties
				// (below).
				return "extra"; 	// kick off extra time

			} else {
				return "lost"; 		// jump back to cup lobby
			}

		// extra time
		} else if (isExtraTime) {

			if (playerWon()) {

				// was this a final?
				if (getRound() > 3) {
					return "won cup";
				} else {
					return "full"; 	// so we can jump back to cup lobby
				}

			} else if (playerDraw()) {

				return "penalties";

			} else {
				return "lost"; 		// jump back to cup lobby
			}

		// penalties
		} else if (isPenalties) {

			if (playerWon()) {

				// was this a final?
				if (getRound() > 3) {
					return "won cup";
				} else {
					return "full"; 	// so we can jump back to cup lobby
				}
			} else {
				// At penalties there is no draw branch: anything that isn't a win counts as
				// "lost".
				return "lost"; 		// jump back to cup lobby
			}

		// second half
		} else {
			return "second half";
		}

	}

	@Override
	public void onClick(View view) {

        getInterface().playSound(16);

		// respond to touch press
		switch (view.getId()) {

			case R.id.back:
				getInterface().onBackPressed();
				break;

			// The "shoptype" string selects which shop tab opens. The shop is pushed on top, so
			// returning rebuilds this view.
			case R.id.coin_view:
				Bundle coinsArgs = new Bundle();
				coinsArgs.putString("shoptype", "coins");
				getInterface().pushNextFragment(FragmentShop.class, coinsArgs, true);
				break;

			case R.id.match_ball_view:
				Bundle matchBallsArgs = new Bundle();
				matchBallsArgs.putString("shoptype", "matchballs");
				getInterface().pushNextFragment(FragmentShop.class, matchBallsArgs, true);
				break;

			// The share text uses previousTeam and previousScore, which describe the match just
			// played and not the fixture after the advance.
			case R.id.share_facebook:
				Tournament tournament = ((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID);
				tournament.getCurrentRound();
				String username = ((SkySportsApp)getActivity().getApplication()).user.username;
				String cup = tournament.cup.cup_name;


                getInterface().postAnalytics("fulltime_share_fb");
                getInterface().publishFeedDialog(getString(R.string.share_won_match, username, previousTeam, previousScore, cup),
						"https://s3-eu-west-1.amazonaws.com/sssq-assets/live/sharing/SSSQ+FB+-+Match+Won.jpg");
				break;

			case R.id.share_native:
				Tournament t = ((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID);
				t.getCurrentRound();
                getInterface().postAnalytics("fulltime_share_native");
				String cupName = t.cup.cup_name;

				getInterface().genericShare(getString(R.string.share_won_match_generic, previousTeam, previousScore, cupName));
				break;

			case R.id.power_fifty_fifty:
				getInterface().scaleBounceAnim(view);
				postLifelineAdd("5050");
				break;

			case R.id.power_studio:
				getInterface().scaleBounceAnim(view);
				postLifelineAdd("studio");
				break;

			case R.id.power_pundits:
				getInterface().scaleBounceAnim(view);
				postLifelineAdd("pundits");
				break;

			// The interstitial shows only after a won match and only once the first visit has been
			// recorded. ActivityNotFoundException is caught so goToNextRound still runs when the
			// ad cannot open.
			case R.id.kickOff:
				
				// only show this advert after a won match when this isn't the player's first visit
				if ((getNextRound().equals("won cup") || getNextRound().equals("full")) && !UserSettings.getIsFirstVisited(getActivity())) {
					try {
						FuseAPI.displayAd("match complete", new FuseAdCallbackImpl());
					}
					catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				
				goToNextRound();

				break;

			case R.id.skipToPenaltiesButton:

                skipToPenaltiesDialog();

                break;

			case R.id.replayMatchButton:

                replayMatchDialog();

			    break;

			default:
				break;

		}
	}

	/**
	 * Costs 200 coins. The purchase only proceeds when spendCoins returns true, which the code
	 * treats as the payment succeeding.
	 */
	public void skipToPenaltiesDialog() {

		SkySportsDialog builder = new SkySportsDialog(getActivity());

		builder.setCancelable(true);
		builder.setTitle("Confirm");
		builder.setMessage("Buy Straight to Penalties to skip Extra Time?");

		builder.setPositiveButton("200 Coins", new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (spendCoins(-200)) {

					getInterface().scaleBounceAnim(view);
                    getInterface().postAnalytics("straight_penalties_purchased");

					// Switching the flags to extra time makes getNextRound answer "penalties" for
					// a drawn score. This button's layout is shown only when full time ended
					// level, so goToNextRound opens the penalty shootout.
					isSecondHalf = false;
					isExtraTime = true;
					((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).advanceRound();
					goToNextRound();
				}

			}
		}, true);

		builder.setNegativeButton("Cancel", null, true);

		builder.addCoinToPositive();

		builder.show();

	}

	/**
	 * Costs 500 coins. It puts the tournament back to the start of the round the player lost and
	 * relaunches the quiz from the first half at 0-0.
	 */
	public void replayMatchDialog() {

		SkySportsDialog builder = new SkySportsDialog(getActivity());

		builder.setCancelable(true);
		builder.setTitle("Confirm");
		builder.setMessage("Buy Replay to keep your progress and play this round again?");

		builder.setPositiveButton("500 Coins", new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				if (spendCoins(-500)) {

					getInterface().scaleBounceAnim(view);
					getInterface().postAnalytics("replay_purchased");

					// overwrite tournament with previous round saved
					for (int i = 0; i < ((SkySportsApp)getActivity().getApplication()).tournaments.size(); i++) {
						if (((SkySportsApp)getActivity().getApplication()).tournaments.get(i).cup_id.equals(summary.tournamentID)){
							((SkySportsApp)getActivity().getApplication()).tournaments.remove(i);
                        }
					}

					// Rounds later than the replayed one are cleared so they can be played again.
					// A replay of a semi loss (round 2) keeps the quarter and semi lists, empties
					// finals and sets the player match back to "firstHalf".
					if (rollBackCurrentRound == 0) {
						rollBackTournament.currentRound = 0;
						rollBackTournament.getPlayerMatch().stage = "firstHalf";
						rollBackTournament.quarter = new ArrayList<CupMatch>();
						rollBackTournament.semi = new ArrayList<CupMatch>();
						rollBackTournament.finals = new ArrayList<CupMatch>();
					}
					else if (rollBackCurrentRound == 1) {
						rollBackTournament.currentRound = 1;
						rollBackTournament.getPlayerMatch().stage = "firstHalf";
						rollBackTournament.semi = new ArrayList<CupMatch>();
						rollBackTournament.finals = new ArrayList<CupMatch>();
					}
					else if (rollBackCurrentRound == 2) {
						rollBackTournament.currentRound = 2;
						rollBackTournament.getPlayerMatch().stage = "firstHalf";
						rollBackTournament.finals = new ArrayList<CupMatch>();
					}
					else if (rollBackCurrentRound == 3) {
						rollBackTournament.currentRound = 3;
						rollBackTournament.getPlayerMatch().stage = "firstHalf";
					}

					((SkySportsApp)getActivity().getApplication()).tournaments.add(rollBackTournament);

					((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).getPlayerMatch().teamA_score = 0;
					((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).getPlayerMatch().teamB_score = 0;

					// The quiz is given a game info with both scores zeroed, matching the reset
					// player match, so the replay starts at 0-0.
					GameInfo info = getGameInfo();
					info.leftScore = 0;
					info.rightScore = 0;

					Bundle bundle = new Bundle();
					bundle.putParcelable("gameInfo", info);
					bundle.putString("tournamentID", summary.tournamentID);

					// This summary is popped before the quiz is pushed. The push passes false,
					// unlike the true used for the other quiz screens.
					getInterface().popFragment();
					getInterface().pushNextFragment(FragmentQuizCup.class, bundle, false);

				}

			}
		}, true);

		builder.setNegativeButton("Cancel", null, true);
		builder.show();

        getInterface().showTicker(false);

	}

	/**
	 * Finds this cup's tournament, keeping the last match in list order if there are several. If
	 * none exists it creates an empty one and adds it to the application list, so the lobby can
	 * always find the id it is given.
	 */
	public void selectCup(Cup cup) {
		Tournament tournament = null;

		for (int i = 0; i < ((SkySportsApp)getActivity().getApplication()).tournaments.size(); i++) {
			if (((SkySportsApp)getActivity().getApplication()).tournaments.get(i).cup_id.equals(cup.cup_id)) {
				tournament = ((SkySportsApp)getActivity().getApplication()).tournaments.get(i);
			}
		}

		// create a new tournament
		if (tournament == null) {
			RWLog.d("Tournament is null");
			tournament = new Tournament();
			tournament.cup = cup;
			tournament.cup_id = cup.cup_id;
			((SkySportsApp)getActivity().getApplication()).tournaments.add(tournament);
		}

		RWLog.i("Cup Selected: " + tournament.cup_id);

		// send to cup lobby
		Bundle b = new Bundle();
		b.putString("tournamentID", tournament.cup_id);
        getInterface().popFragment(); // Finish this screen
		getInterface().pushNextFragment(FragmentCupLobby.class, b, true);
	}

	/**
	 * Navigation branches on the same outcome string that decided the layout. Each branch pops
	 * this screen and then pushes the next one, so the summary never stays under it.
	 */
	public void goToNextRound() {

		// go to the next round
		String nextRound = getNextRound();

		if (nextRound.equals("won cup")) {

			// Every cup whose tournament has at least one trophy unlocks the cup after it. With
			// cups [A, B, C] and trophies in A and B, both B and C become unlocked. The last cup
			// unlocks nothing.
			for (int i = 0; i < ((SkySportsApp)getActivity().getApplication()).cups.size(); i++) {

				for (int z = 0; z < ((SkySportsApp)getActivity().getApplication()).tournaments.size(); z++) {
					SkySportsApp app = ((SkySportsApp)getActivity().getApplication());

					if (app.tournaments.get(z).cup_id.equals(((SkySportsApp)getActivity().getApplication()).cups.get(i).cup_id)) {

						if (app.tournaments.get(z).trophy > 0) {

							if (!(i + 1 == ((SkySportsApp)getActivity().getApplication()).cups.size())) {
								((SkySportsApp)getActivity().getApplication()).cups.get(i + 1).unlocked = true;
							}
						}
					}
				}
			}

			Cup c = null;

			// Picks the last unlocked cup in list order, which after the pass above is the
			// furthest the player can reach. If none is unlocked, the first cup is used.
			for (int i = 0; i < ((SkySportsApp)getActivity().getApplication()).cups.size(); i++) {
				if (((SkySportsApp)getActivity().getApplication()).cups.get(i).unlocked) {
					c = ((SkySportsApp)getActivity().getApplication()).cups.get(i);
				}
			}

			if (c != null) {
				selectCup(c);
			} else {
				selectCup(((SkySportsApp)getActivity().getApplication()).cups.get(0));
			}

		} else if (nextRound.equals("full")) {
			// Back to the cup lobby with "match" and "won" flags, so the lobby knows a match just
			// ended and how.
			Bundle b = new Bundle();
			b.putString("tournamentID", summary.tournamentID);
			b.putBoolean("match", true);
			b.putBoolean("won", true);
			getInterface().popFragment();
			getInterface().pushNextFragment(FragmentCupLobby.class, b, true);
		} else if (nextRound.equals("extra")) {
			// Extra time and penalties take the current game info, so they continue from the level
			// score.
			GameInfo info = getGameInfo();
			Bundle bundle = new Bundle();
			bundle.putParcelable("gameInfo", info);
			bundle.putString("tournamentID", summary.tournamentID);
			getInterface().popFragment();
			getInterface().pushNextFragment(FragmentQuizCupExtraTime.class, bundle, true);
		} else if (nextRound.equals("penalties")) {
			GameInfo info = getGameInfo();
			Bundle bundle = new Bundle();
			bundle.putParcelable("gameInfo", info);
			bundle.putString("tournamentID", summary.tournamentID);
			getInterface().popFragment();
			getInterface().pushNextFragment(FragmentQuizPenalties.class, bundle, true);
		} else if (nextRound.equals("lost")) {

			Bundle b = new Bundle();
			b.putString("tournamentID", summary.tournamentID);
			b.putBoolean("match", true);
			b.putBoolean("won", false);

			getInterface().popFragment();
			getInterface().pushNextFragment(FragmentCupLobby.class, b, true);

		}
		else if (nextRound.equals("second half")) {
			GameInfo info = getGameInfo();
			Bundle bundle = new Bundle();
			bundle.putParcelable("gameInfo", info);
			bundle.putString("tournamentID", summary.tournamentID);
			getInterface().popFragment();
			getInterface().pushNextFragment(FragmentQuizCup.class, bundle, true);
		}

	}

	/**
	 * Adds this stage's earned coins and XP to the rewards stored on the player match. On the
	 * first call it creates the three reward sets. Rewards build up over half time, full time,
	 * extra time and penalties, and are credited to the user only once an outcome is final.
	 */
	public void addCarryValues() {

		Tournament tournament = ((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID);

		// first half
		if (summary.roundName.toLowerCase().equals("first half")) {

			// The null check repeats in every stage because a match can reach this method first at
			// any stage after a reload. Each time it creates all three sets so the later additions
			// never hit a null set.
			if (tournament.getPlayerMatch().matchRewards == null) {
				tournament.getPlayerMatch().matchRewards = new Rewards();
				tournament.getPlayerMatch().matchRewards.firstHalf = new RewardSet();
				tournament.getPlayerMatch().matchRewards.secondHalf = new RewardSet();
				tournament.getPlayerMatch().matchRewards.bonus = new RewardSet();
			}

			tournament.getPlayerMatch().matchRewards.firstHalf.coin += summary.carryForwardCoin;
			tournament.getPlayerMatch().matchRewards.firstHalf.xp += summary.carryForwardXP;
			// Finishing a half also earns a trigger-defined XP bonus, looked up by its trigger id.
			tournament.getPlayerMatch().matchRewards.bonus.xp += TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.complete_1st_half");

		// second half
		} else if (summary.roundName.toLowerCase().equals("second half")) {

			if (tournament.getPlayerMatch().matchRewards == null) {
				tournament.getPlayerMatch().matchRewards = new Rewards();
				tournament.getPlayerMatch().matchRewards.firstHalf = new RewardSet();
				tournament.getPlayerMatch().matchRewards.secondHalf = new RewardSet();
				tournament.getPlayerMatch().matchRewards.bonus = new RewardSet();
			}

			if (playerWon()) {
				Apptentive.engage(getActivity(), "Single_Player_Match_Win");
				tournament.getPlayerMatch().matchRewards.bonus.xp += TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.win_match");
				tournament.getPlayerMatch().matchRewards.bonus.coin += TriggerHelper.getAmountFromTrigger(getInterface(), "coin_trigger_id.match_won");
			} else if (playerLost()) {
				Apptentive.engage(getActivity(), "Single_Player_Match_Lose");
				tournament.getPlayerMatch().matchRewards.bonus.xp += TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.lose_match");
			} else if (playerDraw()) {
				// Only the second half pays a draw bonus. A draw after extra time earns no bonus
				// and goes on to penalties.
				tournament.getPlayerMatch().matchRewards.bonus.coin += TriggerHelper.getAmountFromTrigger(getInterface(), "coin_trigger_id.match_drawn");
			}

			tournament.getPlayerMatch().matchRewards.secondHalf.coin += summary.carryForwardCoin;
			tournament.getPlayerMatch().matchRewards.secondHalf.xp += summary.carryForwardXP;
			tournament.getPlayerMatch().matchRewards.bonus.xp += TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.complete_2nd_half");

		// extra time
		} else if (summary.roundName.toLowerCase().equals("extra time")) {

			if (tournament.getPlayerMatch().matchRewards == null) {
				tournament.getPlayerMatch().matchRewards = new Rewards();
				tournament.getPlayerMatch().matchRewards.firstHalf = new RewardSet();
				tournament.getPlayerMatch().matchRewards.secondHalf = new RewardSet();
				tournament.getPlayerMatch().matchRewards.bonus = new RewardSet();
			}

			if (playerWon()) {
				Apptentive.engage(getActivity(), "Single_Player_Match_Win");
				tournament.getPlayerMatch().matchRewards.bonus.xp += TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.win_match");
				tournament.getPlayerMatch().matchRewards.bonus.coin += TriggerHelper.getAmountFromTrigger(getInterface(), "coin_trigger_id.match_won");
			} else if (playerLost()) {
				Apptentive.engage(getActivity(), "Single_Player_Match_Lose");
				tournament.getPlayerMatch().matchRewards.bonus.xp += TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.lose_match");
			}

			// Extra-time and penalty earnings have no set of their own, so they go into the bonus
			// set alongside the win and loss bonuses.
			tournament.getPlayerMatch().matchRewards.bonus.coin += summary.carryForwardCoin;
			tournament.getPlayerMatch().matchRewards.bonus.xp += summary.carryForwardXP;

		// penalties
		} else if (summary.roundName.toLowerCase().equals("penalties")) {

			if (tournament.getPlayerMatch().matchRewards == null) {
				tournament.getPlayerMatch().matchRewards = new Rewards();
				tournament.getPlayerMatch().matchRewards.firstHalf = new RewardSet();
				tournament.getPlayerMatch().matchRewards.secondHalf = new RewardSet();
				tournament.getPlayerMatch().matchRewards.bonus = new RewardSet();
			}

			tournament.getPlayerMatch().matchRewards.bonus.coin += summary.carryForwardCoin;
			tournament.getPlayerMatch().matchRewards.bonus.xp += summary.carryForwardXP;

			if (playerWon()) {
				Apptentive.engage(getActivity(), "Single_Player_Match_Win");
				tournament.getPlayerMatch().matchRewards.bonus.xp += TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.win_match");
				tournament.getPlayerMatch().matchRewards.bonus.coin += TriggerHelper.getAmountFromTrigger(getInterface(), "coin_trigger_id.match_won");
			} else if (playerLost()) {
				Apptentive.engage(getActivity(), "Single_Player_Match_Lose");
				tournament.getPlayerMatch().matchRewards.bonus.xp += TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.lose_match");
			}

		}

		// add cup rewards to rewards (a won final: the round advances after this)
		if (straightFromGame && getNextRound().equals("full") && getRound() == 3) {
			tournament.getPlayerMatch().matchRewards.bonus.coin += TriggerHelper.getAmountFromTrigger(getActivity(), "coin_trigger_id.cup_win");
		}

		// set values and add to users coins when coming straight from a finished match
		if (tournament.getPlayerMatch().matchRewards != null) {

			firstHalfCoin.setText("+" + tournament.getPlayerMatch().matchRewards.firstHalf.coin);
			secondHalfCoin.setText("+" + tournament.getPlayerMatch().matchRewards.secondHalf.coin);
			firstHalfXP.setText("+" + tournament.getPlayerMatch().matchRewards.firstHalf.xp + " XP");
			secondHalfXP.setText("+" + tournament.getPlayerMatch().matchRewards.secondHalf.xp + " XP");
			bonusCoin.setText("+" + tournament.getPlayerMatch().matchRewards.bonus.coin);
			bonusXP.setText("+" + tournament.getPlayerMatch().matchRewards.bonus.xp + " XP");

			// Example: first half 50 coins and 20 XP, second half 40 coins and 30 XP, bonus 100
			// coins and 25 XP give +190 coins and +75 XP.
			totalXpCount = tournament.getPlayerMatch().matchRewards.firstHalf.xp +
					tournament.getPlayerMatch().matchRewards.secondHalf.xp +
					tournament.getPlayerMatch().matchRewards.bonus.xp;
			totalCoinCount = tournament.getPlayerMatch().matchRewards.firstHalf.coin +
					tournament.getPlayerMatch().matchRewards.secondHalf.coin +
					tournament.getPlayerMatch().matchRewards.bonus.coin;

			totalCoin.setText("+" + totalCoinCount);
			totalXp.setText("+" + totalXpCount + " XP");

			if (straightFromGame) {

				// Credited only for a finished match. At half time, or a draw going to extra time
				// or penalties, the totals are shown but stay banked on the player match until the
				// end.
				if (getNextRound().equals("won cup") || getNextRound().equals("full") || getNextRound().equals("lost")) {
					((SkySportsApp)getActivity().getApplication()).addCoins(totalCoinCount);
					((SkySportsApp)getActivity().getApplication()).addXP(totalXpCount);
				}

			}

		}

		// add to tournament
		((SkySportsApp)getActivity().getApplication()).tournaments.remove(((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID));
		((SkySportsApp)getActivity().getApplication()).tournaments.add(tournament);

        getInterface().showTicker(false);

	}

	@Override
	protected void getSummary() {
		// Draws the summary received in the arguments instead of loading one.
		showSummary(summary);
	}

	protected void showSummary(Summary summary) {

		// An uninitialised application object pops the whole stack, and a null summary pops only
		// this fragment. Either way, nothing below runs.
		if (!((SkySportsApp)getActivity().getApplication()).initialised) {
			getInterface().popAll();
		} else if (summary == null) {
			getInterface().popFragment();
		} else {
			this.summary = summary;

			leftNameText.setText(summary.leftName);
			rightNameText.setText(summary.rightName);

			leftGoals = summary.leftGoals;
			rightGoals = summary.rightGoals;

			// The left jersey is teamA (the player) and the right is teamB (the opponent),
			// matching how previousTeam and previousScore are built in onViewCreated.
			leftJersey.setJersey(((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).getPlayerMatch().teamA);
			rightJersey.setJersey(((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).getPlayerMatch().teamB);

			leftAvatar.initWithUrl(((SkySportsApp)getActivity().getApplication()).user.avatar);
			leftLevel.setText("" + ((SkySportsApp)getActivity().getApplication()).getLevelFromXP(((SkySportsApp)getActivity().getApplication()).user.xp).xp_level);
			// The bar's maximum is the next level's cumulative XP and its progress is the user's
			// total XP, so both are on the same cumulative scale.
			leftPercBar.setMax((int)((SkySportsApp)getActivity().getApplication()).getNextLevelFromXP(((SkySportsApp)getActivity().getApplication()).user.xp).xp_cumulative);
			leftPercBar.setProgress((int)((SkySportsApp) getActivity().getApplication()).user.xp);

			Picasso.with(getActivity()).load(((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).cup.cup_trophy_image).into(trophy);
			Tournament t = ((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID);
			title.setText(((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).cup.cup_name);

			scoreTextView.setScore(Integer.toString(summary.leftGoals), Integer.toString(summary.rightGoals));

			// get round (from tournament, not summary)
			String prefixRound = "";
			// The round label comes from the tournament because the summary carries no round
			// index.
			int currentRoundForTournament = getRound();
			if (currentRoundForTournament == 0) {
				prefixRound = getString(R.string.SUMMARY_SCREEN_LBL_LAST16) + " - ";
			} else if (currentRoundForTournament == 1) {
				prefixRound = getString(R.string.SUMMARY_SCREEN_LBL_QFINAL) + " - ";
			} else if (currentRoundForTournament == 2) {
				prefixRound = getString(R.string.SUMMARY_SCREEN_LBL_SFINAL) + " - ";
			} else if (currentRoundForTournament == 3) {
				prefixRound = getString(R.string.SUMMARY_SCREEN_LBL_FINAL) + " - ";
			}

			// Matching on the lowercased round name sets exactly one stage flag. getNextRound
			// needs that flag, so these assignments must come before nextRound is computed below.
			if (summary.roundName.toLowerCase().equals("first half")) {
				isFirstHalf = true;
				round.setText(prefixRound + "Half Time");
			} else if (summary.roundName.toLowerCase().equals("second half")) {
				isSecondHalf = true;
				round.setText(prefixRound + "Full Time");

				if (playerDraw()) {
					showTutorialDraw();
				}
			} else if (summary.roundName.toLowerCase().equals("extra time")) {
				isExtraTime = true;
				round.setText(prefixRound + "Extra Time");
			} else if (summary.roundName.toLowerCase().equals("penalties")) {
				isPenalties = true;
				round.setText(prefixRound + "Penalties");
			}

			rightAvatarFrame.setVisibility(View.GONE);
			rightJerseyAvatarFrame.setVisibility(View.VISIBLE);
			rightAvatarJersey.setJersey(((SkySportsApp)getActivity().getApplication()).getTournamentByID(summary.tournamentID).getPlayerMatch().teamB);

			// get next round
			String nextRound = getNextRound();

			// if the player has won the cup
			if (roundAtStart.equals("won cup")) {
				kickOffButton.setText(getString(R.string.CUP_SUMMARY_SCREEN_BTN_PLAY_NEXT));
				rightLevel.setVisibility(View.INVISIBLE);
				rightStar.setVisibility(View.INVISIBLE);
				buyLifeLinesLayout.setVisibility(View.GONE);
				skipToPenaltiesLayout.setVisibility(View.GONE);
				levelLayout.setVisibility(View.VISIBLE);
				shareLayout.setVisibility(View.VISIBLE);
				gameRewardLayout.setVisibility(View.VISIBLE);
				replayMatchLayout.setVisibility(View.GONE);


				if (playerWon()) {
					showTutorialWon();
				}

				// if the player has won a match before the final
			} else if (nextRound.equals("full")) {
				kickOffButton.setText(getString(R.string.SUMMARY_SCREEN_BTN_PLAY_NEXT));
				if (straightFromGame) {
					GAReportAnalytics("Single Player - Full Time (Won)");
				}
				rightLevel.setVisibility(View.INVISIBLE);
				rightStar.setVisibility(View.INVISIBLE);
				buyLifeLinesLayout.setVisibility(View.GONE);
				skipToPenaltiesLayout.setVisibility(View.GONE);
				levelLayout.setVisibility(View.VISIBLE);
				shareLayout.setVisibility(View.VISIBLE);
				gameRewardLayout.setVisibility(View.VISIBLE);
				replayMatchLayout.setVisibility(View.GONE);
				changeQuestionPackButton.setVisibility(View.GONE);
				changeQuestionPack.setVisibility(View.VISIBLE);
				changeQuestionPackText.setText(((SkySportsApp) getActivity().getApplicationContext()).getQuestionPackByID(t.questionpack_id).name);
				getInterface().incrementAchievement(getActivity().getString(R.string.achievement_cup_run));
				getInterface().incrementAchievement(getActivity().getString(R.string.achievement_half_century));

				if (playerWon()) {
					showTutorialCupWin();
				} else if (playerLost()) {
					TriggerHelper.doCoinTrigger(getInterface(), "coin_trigger_id.1st_match_lost", true);
					showTutorialLost();
				}

			} else if (nextRound.equals("extra")) {
				kickOffButton.setText(getString(R.string.SUMMARY_SCREEN_BTN_PLAY_NEXT_EXTRA));
				setupLifelineButtons();
				if (straightFromGame) {
					GAReportAnalytics("Single Player - Full Time (Draw)");
				}
				buyLifeLinesLayout.setVisibility(View.GONE);
				skipToPenaltiesLayout.setVisibility(View.VISIBLE);
				levelLayout.setVisibility(View.GONE);
				shareLayout.setVisibility(View.GONE);
				gameRewardLayout.setVisibility(View.GONE);
				replayMatchLayout.setVisibility(View.GONE);
				changeQuestionPackButton.setVisibility(View.GONE);
				changeQuestionPack.setVisibility(View.VISIBLE);
				changeQuestionPackText.setText(((SkySportsApp) getActivity().getApplicationContext()).getQuestionPackByID(t.questionpack_id).name);
			} else if (nextRound.equals("penalties")) {
				kickOffButton.setText("Penalties");
				buyLifeLinesLayout.setVisibility(View.VISIBLE);
				skipToPenaltiesLayout.setVisibility(View.GONE);
				levelLayout.setVisibility(View.GONE);
				shareLayout.setVisibility(View.GONE);
				gameRewardLayout.setVisibility(View.GONE);
				replayMatchLayout.setVisibility(View.GONE);
				changeQuestionPackButton.setVisibility(View.GONE);
				changeQuestionPack.setVisibility(View.VISIBLE);
				changeQuestionPackText.setText(((SkySportsApp) getActivity().getApplicationContext()).getQuestionPackByID(t.questionpack_id).name);


			} else if (nextRound.equals("lost")) {
				kickOffButton.setText(getString(R.string.CUP_SUMMARY_SCREEN_BTN_RESTART));
				GAReportAnalytics("Single Player - Full Time (Lost)");
				getInterface().incrementAchievement(getActivity().getString(R.string.achievement_half_century));

				buyLifeLinesLayout.setVisibility(View.GONE);
				skipToPenaltiesLayout.setVisibility(View.GONE);
				levelLayout.setVisibility(View.GONE);
				shareLayout.setVisibility(View.GONE);
				gameRewardLayout.setVisibility(View.VISIBLE);
				changeQuestionPackButton.setVisibility(View.GONE);
				changeQuestionPack.setVisibility(View.VISIBLE);
				changeQuestionPackText.setText(((SkySportsApp) getActivity().getApplicationContext()).getQuestionPackByID(t.questionpack_id).name);


				//hide replay if player lost in l16.
				if (currentRoundForTournament == 0) {
					replayMatchLayout.setVisibility(View.GONE);
				}
				else {
					replayMatchLayout.setVisibility(View.VISIBLE);
				}

			} else if (nextRound.equals("second half")) {
				kickOffButton.setText(getString(R.string.SUMMARY_SCREEN_BTN_KICKOFF));
				if (straightFromGame) {
					GAReportAnalytics("Single Player - Half Time");
				}

				// At half time, if the player is behind, a lifeline tutorial may show.
				// showTutorialHalfLost decides whether it does.
				if (summary.leftGoals < summary.rightGoals) {
					showTutorialHalfLost();
				}

				buyLifeLinesLayout.setVisibility(View.VISIBLE);
				skipToPenaltiesLayout.setVisibility(View.GONE);
				levelLayout.setVisibility(View.GONE);
				shareLayout.setVisibility(View.GONE);
				gameRewardLayout.setVisibility(View.GONE);
				replayMatchLayout.setVisibility(View.GONE);
				changeQuestionPackButton.setVisibility(View.GONE);
				changeQuestionPack.setVisibility(View.VISIBLE);
				changeQuestionPackText.setText(((SkySportsApp) getActivity().getApplicationContext()).getQuestionPackByID(t.questionpack_id).name);

			}

            getInterface().showTicker(false);
		}

	}

    private void showTutorialCupWin(){
    }

	private void showTutorialDraw() {
		// Each tutorial is keyed to a stage in TutorialHelper, which decides whether it is shown.
		TutorialBuilder builder = new TutorialBuilder(getActivity()).setType(TutorialBuilder.TutorialType.a3)
				.setMessage(R.string.TUT_02_FULL_TIME_DRAW)
				.setButtonOne(R.string.BTN_CONTINUE, null);
		TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_02_FULL_TIME_DRAW, true);
	}

	private void showTutorialLost() {
		TutorialBuilder builder = new TutorialBuilder(getActivity()).setType(TutorialBuilder.TutorialType.a3)
				.setButtonOne(R.string.BTN_CONTINUE, null);
		// A last-16 exit gets its own loss message, chosen with the flag set while simulating the
		// quarter finals.
		if (isLostInFirstRound) {
			builder.setMessage(R.string.TUT_02_FULL_TIME_LOSS_L16);
		}
		else {
			builder.setMessage(R.string.TUT_02_FULL_TIME_LOSS);
		}
		TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_02_FULL_TIME_LOSS, true);
	}

	private void showTutorialWon() {
		TutorialBuilder builder = new TutorialBuilder(getActivity()).setType(TutorialBuilder.TutorialType.b2)
				.setMessage(R.string.TUT_02_TROPHY_ROOM)
				.setButtonOne(R.string.BTN_CONTINUE, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//dismiss pending level up, cup and rank up dialogs before opening the trophy page
						Fragment lvlDiag = getInterface().getSupportFragmentManager().findFragmentByTag(FragmentDialogLevelUp.class.getName());
						if (lvlDiag != null) {
							getInterface().getSupportFragmentManager().beginTransaction().remove(lvlDiag).commit();
						}
						Fragment rewardDiag = getInterface().getSupportFragmentManager().findFragmentByTag(FragmentDialogWonCup.class.getName());
						if (rewardDiag != null) {
							getInterface().getSupportFragmentManager().beginTransaction().remove(rewardDiag).commit();
						}
						Fragment rnkDiag = getInterface().getSupportFragmentManager().findFragmentByTag(FragmentDialogRankUp.class.getName());
						if (rnkDiag != null) {
							getInterface().getSupportFragmentManager().beginTransaction().remove(rnkDiag).commit();
						}
						while(((SkySportsApp)getActivity().getApplication()).dialogQueue.peek() != null){
							((SkySportsApp)getActivity().getApplication()).dialogQueue.poll();
						}


						//show trophies page
						getInterface().pushNextFragment(FragmentTrophies.class, null, true);

					}
				})
				.setButtonTwo("No Thanks", null);
		TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_02_TROPHY_ROOM, true);
	}

	/**
	 * Sets an alarm for two days from now that broadcasts to InternalTournamentReceiver. The
	 * earlier PendingIntent with the same request code is cancelled first, so only one reminder is
	 * pending at a time.
	 */
	private void createScheduledNotification() {


		// set notification after two days
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(System.currentTimeMillis());
		time.add(Calendar.DAY_OF_YEAR, 2);

		// create intent for receiver
		Intent intent = new Intent(getActivity(), InternalTournamentReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 123123, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// cancel current alarms
		sender.cancel();

		AlarmManager am = (AlarmManager) getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);

		// create intent for receiver
		Intent intent2 = new Intent(getActivity(), InternalTournamentReceiver.class);
		PendingIntent sender2 = PendingIntent.getBroadcast(getActivity().getApplicationContext(), 123123, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), sender2);

	}

	/**
	 * The hint shows only while no lifeline has been used and at least one of the three lifeline
	 * counts is non-zero.
	 */
	private void showTutorialHalfLost() {
		if (getActivity() != null) {

			// only when the player still has a lifeline to use
			if (!lifeLineUsed && (((SkySportsApp)getActivity().getApplicationContext()).user.lifelines_50 != 0 ||
							((SkySportsApp)getActivity().getApplicationContext()).user.lifelines_experts != 0 ||
							((SkySportsApp)getActivity().getApplicationContext()).user.lifelines_studio != 0)) {

				TutorialBuilder builder = new TutorialBuilder(getActivity()).setType(TutorialBuilder.TutorialType.a2)
						.setMessage(R.string.TUT_02_FIRST_HALF_LOSE)
						.setButtonOne(R.string.BTN_CONTINUE, null);
				TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_02_FIRST_HALF_LOSE, true);
			}
		}
	}

	private void showTutorialWin() {
		if (getActivity() != null) {
			TutorialBuilder builder = new TutorialBuilder(getActivity()).setType(TutorialBuilder.TutorialType.b3)
					.setMessage(getString(R.string.TUT_02_FIRST_HALF_WIN))
					.setButtonOne(R.string.BTN_CONTINUE, null);
			TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_02_FIRST_HALF_WIN, true);
		}
	}

	/**
	 * Sends a reduced copy of the tournament: each match carries team ids instead of team objects,
	 * plus scores, stage and the player-match flag. Every match in all four round lists needs
	 * non-null teamA and teamB.
	 */
	public void postCupPlayed(String tournamentID) {

		Tournament minimisedTournament = new Tournament();
		final Tournament tournament = ((SkySportsApp)getActivity().getApplication()).getTournamentByID(tournamentID);


		minimisedTournament.cup_id = tournament.cup_id;
		minimisedTournament.trophy = tournament.trophy;
		minimisedTournament.questionpack_id = tournament.questionpack_id;

		// The timestamp is in whole seconds: 12,345 ms becomes 12 by integer division.
		minimisedTournament.timestamp = System.currentTimeMillis() / 1000;

		minimisedTournament.match_state = tournament.match_state;

		for (CupMatch m : tournament.last16) {

			CupMatch newMatch = new CupMatch();
			newMatch.teamA_id = m.teamA.team_id;
			newMatch.teamB_id = m.teamB.team_id;
			newMatch.teamA_score = m.teamA_score;
			newMatch.teamB_score = m.teamB_score;
			newMatch.stage = m.stage;
			newMatch.isPlayerMatch = m.isPlayerMatch;

			minimisedTournament.last16.add(newMatch);

		}

		for (CupMatch m : tournament.quarter) {

			CupMatch newMatch = new CupMatch();
			newMatch.teamA_id = m.teamA.team_id;
			newMatch.teamB_id = m.teamB.team_id;
			newMatch.teamA_score = m.teamA_score;
			newMatch.teamB_score = m.teamB_score;
			newMatch.stage = m.stage;
			newMatch.isPlayerMatch = m.isPlayerMatch;

			minimisedTournament.quarter.add(newMatch);

		}

		for (CupMatch m : tournament.semi) {

			CupMatch newMatch = new CupMatch();
			newMatch.teamA_id = m.teamA.team_id;
			newMatch.teamB_id = m.teamB.team_id;
			newMatch.teamA_score = m.teamA_score;
			newMatch.teamB_score = m.teamB_score;
			newMatch.stage = m.stage;
			newMatch.isPlayerMatch = m.isPlayerMatch;

			minimisedTournament.semi.add(newMatch);

		}

		for (CupMatch m : tournament.finals) {

			CupMatch newMatch = new CupMatch();
			newMatch.teamA_id = m.teamA.team_id;
			newMatch.teamB_id = m.teamB.team_id;
			newMatch.teamA_score = m.teamA_score;
			newMatch.teamB_score = m.teamB_score;
			newMatch.stage = m.stage;
			newMatch.isPlayerMatch = m.isPlayerMatch;

			minimisedTournament.finals.add(newMatch);

		}

		// The copy holds the same rewards object as the live tournament; the assignment does not
		// duplicate it.
		minimisedTournament.getPlayerMatch().matchRewards = tournament.getPlayerMatch().matchRewards;

		RequestPostCupPlayed request = new RequestPostCupPlayed(new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// The progress indicator is hidden on both error and success, and only while the
				// fragment is still attached. An error also raises the network error prompt.
				if (getActivity() != null) {
					getInterface().showProgress(false);
					getInterface().throwNetworkError();
				}

			}
		}, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				if (getActivity() != null) {
					getInterface().showProgress(false);
				}

            }
        }, UserSettings.getToken(getActivity()), UserSettings.getDeviceID(getActivity()), minimisedTournament);

        // The progress indicator goes up before the request is queued and stays until one of the
        // two listeners above hides it.
        getInterface().showProgress(true);
        getQueue().add(request);
	}

}
