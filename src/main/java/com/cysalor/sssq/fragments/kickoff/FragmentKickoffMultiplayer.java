/*
 * Shows the pre-match kick-off screen for a head-to-head match passed in as the "match" argument.
 * It picks which layouts, scores and question-pack labels to show from the match state string,
 * from which half is being played and from whether the current user is player one. Pressing
 * kick-off either shows a tutorial whose button repeats the same choice, or runs a chain: fetch
 * the question pack contents, store them on the match, post the match to the server, play the
 * match-ball step, then replace this screen with the multiplayer quiz. Player one in the first
 * half and player two in the second half go through that fetch; anyone else goes straight to the
 * match-ball step. The Match object is shared mutable state: requestTurns and the response
 * listeners write its turns and state before it is serialized, sent and handed to the quiz.
 */
package com.cysalor.sssq.fragments.kickoff;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.AdX.tag.AdXConnect;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.fragments.multiplayer.FragmentMultiplayerLobby;
import com.cysalor.sssq.fragments.question_packs.FragmentChooseQuestionPack;
import com.cysalor.sssq.fragments.quiz.FragmentQuizMultiplayer;
import com.cysalor.sssq.fragments.shop.FragmentShop;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.GameInfo;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.MatchTurn;
import com.cysalor.sssq.models.QuestionPack;
import com.cysalor.sssq.models.WSSummary;
import com.cysalor.sssq.models.WSTurn;
import com.cysalor.sssq.settings.AppSettings;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestQuestionPackContents;
import com.cysalor.sssq.webservice.RequestUpdateGame;
import com.zendenia.internal.customui.FontTextView;
import com.zendenia.internal.tools.ForgotArgumentException;
import com.zendenia.internal.tools.RWLog;

import java.util.List;

/**
 * Extends the shared kick-off fragment and configures its inherited views (layouts, score view,
 * kick-off button, opponent views) for a two-player match.
 */
public class FragmentKickoffMultiplayer extends FragmentKickoff {

    /**
     * Read from the arguments in onCreateView, then changed by requestTurns and the network
     * listeners, so the server and the quiz screen receive those changes.
     */
    Match match;
    /**
     * True when the arguments say the first half was skipped; it makes the round label read
     * half-time and shows real scores instead of the versus display.
     */
    boolean skipped = false;
    /**
     * Bound in onViewCreated; only the T1_P1_P2 branch writes text into it.
     */
    FontTextView questionPackName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing arguments bundle fails at once with an exception. A bundle without the "match"
        // key still yields a null match, and most later code reads match without a check.
        if (getArguments() == null) {
            throw new ForgotArgumentException("Forgot Match");
        }

        match = getArguments().getParcelable("match");
        // getBoolean returns false when the key is absent, so a plain kick-off needs no "skipped"
        // entry.
        skipped = getArguments().getBoolean("skipped");
        return inflater.inflate(R.layout.fragment_kick_off, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the application object is not marked initialised, every fragment is popped and setup
        // stops here, before any view below is touched.
        if (!((SkySportsApp) getActivity().getApplication()).initialised) {
            getInterface().popAll();
            return;
        }
        buyLifeLinesLayout.setVisibility(View.VISIBLE);
        // First pass at the pack label. In the second half it shows turn 1's pack. In the first
        // half it shows turn 1's pack in state T1_P1_P2 and turn 2's pack otherwise. Each case
        // hides the change button, and the per-state block further down may set these views again.
        if (match != null) {
            if (!match.isFirstHalf()) {
                if (match.turn_1 != null && match.turn_1.pack != null) {
                    changeQuestionPack.setVisibility(View.VISIBLE);
                    changeQuestionPackButton.setVisibility(View.GONE);
                    changeQuestionPackText.setText(match.turn_1.pack.name);
                }
            } else {
                if (match.state.equals("T1_P1_P2")) {
                    if (match.turn_1 != null && match.turn_1.pack != null) {
                        changeQuestionPack.setVisibility(View.VISIBLE);
                        changeQuestionPackButton.setVisibility(View.GONE);
                        changeQuestionPackText.setText(match.turn_1.pack.name);
                    }
                } else {
                    if (match.turn_2 != null && match.turn_2.pack != null) {
                        changeQuestionPack.setVisibility(View.VISIBLE);
                        changeQuestionPackButton.setVisibility(View.GONE);
                        changeQuestionPackText.setText(match.turn_2.pack.name);
                    }
                }
            }
        }
        // The general lifelines tutorial is always requested. The empty-lifelines tutorial is
        // requested only when all three lifeline counts on the user are zero. TutorialHelper
        // decides whether either is actually shown.
        showTutorialLifelines();
        if (((SkySportsApp) this.getActivity().getApplication()).user.lifelines_50 == 0 &&
                ((SkySportsApp) this.getActivity().getApplication()).user.lifelines_experts == 0 &&
                ((SkySportsApp) this.getActivity().getApplication()).user.lifelines_studio == 0) {
            showTutorialLifelinesEmpty();
        }
        questionPackName = (FontTextView) view.findViewById(R.id.question_pack_name);
        title.setText(getString(R.string.SCREEN_TITLE_H2H));
        round.setText(getString(R.string.SUMMARY_SCREEN_LBL_H2H_MATCH));
        trophy.setVisibility(View.INVISIBLE);
        // A skipped first half and every second half show real scores with the current user's
        // score first. For example, a user who is player two with 3 goals against player one's 1
        // passes ("3", "1") to setScore. An unskipped first half shows the versus display.
        if (skipped) {
            round.setText(getString(R.string.SUMMARY_SCREEN_LBL_HALFTIME));
            if (match.isPlayerOne(getActivity())) {
                scoreTextView.setScore(Integer.toString(match.player_1.score), Integer.toString(match.player_2.score));
            } else {
                scoreTextView.setScore(Integer.toString(match.player_2.score), Integer.toString(match.player_1.score));
            }
        } else {
            if (match.isFirstHalf()) {
                scoreTextView.setVersus();
            } else {
                if (match.isPlayerOne(getActivity())) {
                    scoreTextView.setScore(Integer.toString(match.player_1.score), Integer.toString(match.player_2.score));
                } else {
                    scoreTextView.setScore(Integer.toString(match.player_2.score), Integer.toString(match.player_1.score));
                }
            }
        }
        // Each of the four listed states shows lifelines and level and hides skip, share, reward
        // and replay. Only T1_P1_P2 shows the change-pack button and fills questionPackName. In
        // T2_P2 and T2_PACK, player one also sees changeQuestionPackDesc when turn 2's pack id
        // differs from turn 1's. Any other state keeps the layout left by the base class and the
        // earlier steps.
        if (match.state.equals("T1_P1")) {
            buyLifeLinesLayout.setVisibility(View.VISIBLE);
            skipToPenaltiesLayout.setVisibility(View.GONE);
            levelLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            gameRewardLayout.setVisibility(View.GONE);
            replayMatchLayout.setVisibility(View.GONE);
            if (match.turn_1 != null && match.turn_1.pack != null) {
                changeQuestionPack.setVisibility(View.VISIBLE);
                changeQuestionPackButton.setVisibility(View.GONE);
                changeQuestionPackText.setText(match.turn_1.pack.name);
            }
        } else if (match.state.equals("T1_P1_P2")) {
            questionPackName.setText(match.turn_1.pack.name);
            buyLifeLinesLayout.setVisibility(View.VISIBLE);
            skipToPenaltiesLayout.setVisibility(View.GONE);
            levelLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            gameRewardLayout.setVisibility(View.GONE);
            replayMatchLayout.setVisibility(View.GONE);
            if (match.turn_1 != null && match.turn_1.pack != null) {
                changeQuestionPack.setVisibility(View.VISIBLE);
                changeQuestionPackButton.setVisibility(View.VISIBLE);
                changeQuestionPackText.setText(match.turn_1.pack.name);
            }
        } else if (match.state.equals("T2_P2")) {
            buyLifeLinesLayout.setVisibility(View.VISIBLE);
            skipToPenaltiesLayout.setVisibility(View.GONE);
            levelLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            gameRewardLayout.setVisibility(View.GONE);
            replayMatchLayout.setVisibility(View.GONE);
            if (match.turn_2 != null && match.turn_2.pack != null) {
                changeQuestionPack.setVisibility(View.VISIBLE);
                changeQuestionPackButton.setVisibility(View.GONE);
                changeQuestionPackText.setText(match.turn_2.pack.name);
                if (match.isPlayerOne(getActivity())) {
                    if (!match.turn_1.pack._id.equals(match.turn_2.pack._id)) {
                        changeQuestionPackDesc.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (match.state.equals("T2_PACK")) {
            buyLifeLinesLayout.setVisibility(View.VISIBLE);
            skipToPenaltiesLayout.setVisibility(View.GONE);
            levelLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            gameRewardLayout.setVisibility(View.GONE);
            replayMatchLayout.setVisibility(View.GONE);
            if (match.turn_2 != null && match.turn_2.pack != null) {
                changeQuestionPack.setVisibility(View.VISIBLE);
                changeQuestionPackButton.setVisibility(View.GONE);
                changeQuestionPackText.setText(match.turn_2.pack.name);
                if (match.isPlayerOne(getActivity())) {
                    if (!match.turn_1.pack._id.equals(match.turn_2.pack._id)) {
                        changeQuestionPackDesc.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // For a random opponent, the opponent views are hidden and kick-off is made unclickable
        // while the selection animation plays. Only the delayed runnable makes kick-off clickable
        // again, so the user cannot start before the reveal.
        if (match.isRandom) {
            kickOff.setClickable(false);
            rightLevel.setVisibility(View.INVISIBLE);
            rightFlag.setVisibility(View.INVISIBLE);
            rightJersey.setVisibility(View.INVISIBLE);
            rightNameText.setVisibility(View.INVISIBLE);
            rightStarIcon.setVisibility(View.INVISIBLE);
            rightPercBar.setVisibility(View.INVISIBLE);
            final AnimationDrawable d = (AnimationDrawable) this.getActivity().getResources().getDrawable(R.drawable.random_opponent_select);
            final ImageView v = (ImageView) view.findViewById(R.id.randomAnim);
            v.setImageDrawable(d);
            d.start();
            // The Handler is created in onViewCreated, so it is bound to the main thread's looper
            // and the reveal runs on the UI thread 2178 ms later.
            Handler h = new Handler();
            // Reveal the opponent once the random-selection animation has played
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setVisibility(View.GONE);
                    fadeInView(rightStarIcon);
                    fadeInView(rightFlag);
                    fadeInView(rightJersey);
                    fadeInView(rightLevel);
                    fadeInView(rightNameText);
                    fadeInView(rightPercBar);
                    kickOff.setClickable(true);
                }
            }, 2178);
        }
        // Only the second player gets the challenge tutorial, whose message names player one's
        // username and turn 1's pack.
        if (!match.isPlayerOne(getActivity())) {
            showQPTutorial();
        }
    }

    /**
     * The translate and fade run together for 1500 ms with a decelerating interpolator. The
     * translate moves the view from half its own width to the right back to its place. The view is
     * only set VISIBLE in onAnimationEnd, so callers can pass views left INVISIBLE.
     */
    @Override
    public void fadeInView(final View view) {
        final AnimationSet set = new AnimationSet(true);
        final TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        set.setDuration(1500);
        set.setInterpolator(new DecelerateInterpolator());
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        set.addAnimation(trans);
        set.addAnimation(alphaAnimation);
        view.startAnimation(set);
    }

    /**
     * Returns the base class info with isCpuOpponent cleared. transitionFragmentToMatch passes
     * this info to the quiz.
     */
    @Override
    protected GameInfo getGameInfo() {
        GameInfo info = super.getGameInfo();
        info.isCpuOpponent = false;
        return info;
    }

    /**
     * Builds the summary from the current user's side: the p1 fields always describe the current
     * user and the p2 fields the opponent, so for player two every pair is swapped. A name is the
     * first name plus the first letter of the last name when both are non-empty, otherwise the
     * username; first name "Ann" and last name "Bell" give "Ann B". Only the firstHalf goals are
     * filled in.
     */
    @Override
    protected void getSummary() {
        WSSummary summary = new WSSummary();
        if (match.isPlayerOne(getActivity())) {
            GAReportAnalytics("Head to Head - Kick Off (P1)");
            if (!match.player_1.user.firstname.isEmpty() && !match.player_1.user.lastname.isEmpty()) {
                summary.p1Name = match.player_1.user.firstname + " " + match.player_1.user.lastname.charAt(0);
            } else {
                summary.p1Name = match.player_1.user.username;
            }
            if (!match.player_2.user.firstname.isEmpty() && !match.player_2.user.lastname.isEmpty()) {
                summary.p2Name = match.player_2.user.firstname + " " + match.player_2.user.lastname.charAt(0);
            } else {
                summary.p2Name = match.player_2.user.username;
            }
            summary.p1Goals.firstHalf = match.player_1.score;
            summary.p2Goals.firstHalf = match.player_2.score;
            summary.p1avatar = match.player_1.user.avatar;
            summary.p2avatar = match.player_2.user.avatar;
            summary.p1team = match.player_1.user.team_id;
            summary.p2team = match.player_2.user.team_id;
            summary.p1xp = match.player_1.user.xp;
            summary.p2xp = match.player_2.user.xp;
            summary.p1flag = match.player_1.user.nation_id;
            summary.p2flag = match.player_2.user.nation_id;

            summary.stage = match.state;
        } else {
            GAReportAnalytics("Head to Head - Kick Off (P2)");
            if (!match.player_2.user.firstname.isEmpty() && !match.player_2.user.lastname.isEmpty()) {
                summary.p1Name = match.player_2.user.firstname + " " + match.player_2.user.lastname.charAt(0);
            } else {
                summary.p1Name = match.player_2.user.username;
            }
            if (!match.player_1.user.firstname.isEmpty() && !match.player_1.user.lastname.isEmpty()) {
                summary.p2Name = match.player_1.user.firstname + " " + match.player_1.user.lastname.charAt(0);
            } else {
                summary.p2Name = match.player_1.user.username;
            }
            summary.p1Goals.firstHalf = match.player_2.score;
            summary.p2Goals.firstHalf = match.player_1.score;
            summary.p1avatar = match.player_2.user.avatar;
            summary.p2avatar = match.player_1.user.avatar;
            summary.p1team = match.player_2.user.team_id;
            summary.p2team = match.player_1.user.team_id;
            summary.p1xp = match.player_2.user.xp;
            summary.p2xp = match.player_1.user.xp;
            summary.p1flag = match.player_2.user.nation_id;
            summary.p2flag = match.player_1.user.nation_id;

            summary.stage = match.state;
        }
        showSummary(summary);
    }

    /**
     * Does nothing when the fragment is detached; otherwise it builds the dialog and leaves to
     * TutorialHelper whether this stage is still due.
     */
    private void showTutorialLifelines() {
        if (getActivity() != null) {
            TutorialBuilder builder = new TutorialBuilder(getActivity())
                    .setType(TutorialBuilder.TutorialType.b2)
                    .setMessage(R.string.TUT_03_H2H_LIFELINES)
                    .setButtonOne(R.string.BTN_CONTINUE, null);
            TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_03_H2H_LIFELINES, true);
        }
    }

    /**
     * Checks the match, player one and turn 1 for null before formatting their names into the
     * message.
     */
    private void showQPTutorial() {
        if (getActivity() != null && match != null && match.player_1 != null && match.turn_1 != null) {
            TutorialBuilder builder = new TutorialBuilder(getActivity())
                    .setType(TutorialBuilder.TutorialType.b2)
                    .setMessage(getString(R.string.TUT_03_H2H_QP_CHALLENGE, match.player_1.user.username, match.turn_1.pack.name))
                    .setButtonOne(R.string.BTN_CONTINUE, null);

            TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_03_H2H_QP_CHALLENGE, true);
        }
    }

    /**
     * Same pattern as showTutorialLifelines, with a different tutorial type and stage.
     */
    private void showTutorialLifelinesEmpty() {
        if (getActivity() != null) {
            TutorialBuilder builder = new TutorialBuilder(getActivity())
                    .setType(TutorialBuilder.TutorialType.a3)
                    .setMessage(R.string.TUT_03_H2H_PREMATCH_LIFELINES)
                    .setButtonOne(R.string.BTN_CONTINUE, null);
            TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_03_H2H_PREMATCH_LIFELINES, true);
        }
    }

    /**
     * The message is formatted with a value read from the application object by key. The button
     * repeats the kick-off branching from onClick. It is recorded under the same stage that the
     * kickOff click passes to shouldShow, so the tutorial stands in for the first kick-off instead
     * of adding a step.
     */
    private void showTutorialKickOff() {
        if (getActivity() != null) {
            TutorialBuilder builder = new TutorialBuilder(getActivity())
                    .setType(TutorialBuilder.TutorialType.b2)
                    .setMessage(getString(R.string.TUT_03_H2H_FIRST_KICK_OFF, ((SkySportsApp) getActivity().getApplication()).queryFuseboxx("TUT_03_H2H_FIRST_KICK_OFF_AMOUNT")))
                    .setButtonOne("Kick Off", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (match.isPlayerOne(getActivity()) && match.isFirstHalf()) {
                                requestTurns();
                            } else if (!match.isPlayerOne(getActivity()) && match.isSecondHalf()) {
                                requestTurns();
                            } else {
                                doMatchBallAnimation();
                            }
                        }
                    });
            TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_02_CUP_FIRST_KICK_OFF, true);
        }
    }

    /**
     * Every click first plays the same sound and then dispatches by view id; ids not listed
     * produce only the sound.
     */
    @Override
    public void onClick(View view) {
        getInterface().playSound(16);
        switch (view.getId()) {
            case R.id.back:
                getInterface().onBackPressed();
                break;
            // Both shop entries open FragmentShop, and the "shoptype" value tells it which kind of
            // goods to show.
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
            // Passes the match so the pack chooser works on this same match.
            case R.id.change_question_pack_button:
                Bundle b = new Bundle();
                b.putParcelable("match", match);
                getInterface().pushNextFragment(FragmentChooseQuestionPack.class, b, true);
                break;
            case R.id.power_fifty_fifty:
                getInterface().scaleBounceAnim(view);
                postLifelineAdd("5050");
                break;
            case R.id.power_studio:
                postLifelineAdd("studio");
                break;
            case R.id.power_pundits:
                getInterface().scaleBounceAnim(view);
                postLifelineAdd("pundits");
                break;
            // The analytics event fires only in the first half. Then a due kick-off tutorial takes
            // over. Player one in the first half and player two in the second half must supply
            // questions through requestTurns. Anyone else goes straight to the match-ball step.
            case R.id.kickOff:
                if (match.isFirstHalf()) {
                    AdXConnect.getAdXConnectEventInstance(this
                            .getActivity().getApplicationContext(),
                            "Game_type_played_head_to_head", "", "");
                }
                if (AppSettings.getTutorialPrefs(getActivity()) && TutorialHelper.shouldShow(getInterface(), TutorialHelper.Stage.TUT_02_CUP_FIRST_KICK_OFF.toString())) {
                    showTutorialKickOff();
                } else if (match.isPlayerOne(getActivity()) && match.isFirstHalf()) {
                    requestTurns();
                } else if (!match.isPlayerOne(getActivity()) && match.isSecondHalf()) {
                    requestTurns();
                } else {
                    doMatchBallAnimation();
                }
                break;
        }
    }

    /**
     * Chooses the pack whose contents to fetch. In state T1_P1_P2 or any second half it uses turn
     * 2's pack; if turn 2 has no pack, turn 1's id and name are copied into a new turn 2 and the
     * state becomes T2_PACK. For example, a second half with a null turn 2 and turn 1 pack id "a"
     * ends with turn 2's pack id "a", state "T2_PACK", and a request for "a". In a first half
     * outside T1_P1_P2, turn 1 must have a pack or chooseQuestionPackError runs.
     */
    public void requestTurns() {
        String questionPackID = null;
        if (match.state.equals("T1_P1_P2") || !match.isFirstHalf()) {
            if (match.turn_2 != null && match.turn_2.pack != null) {
                questionPackID = match.turn_2.pack._id;
            } else {
                questionPackID = match.turn_1.pack._id;
                match.turn_2 = new MatchTurn();
                match.turn_2.pack = new QuestionPack();
                match.turn_2.pack._id = match.turn_1.pack._id;
                match.turn_2.pack.name = match.turn_1.pack.name;
                match.state = "T2_PACK";
            }
        } else {
            if (match.turn_1 != null) {
                if (match.turn_1.pack == null) {
                    chooseQuestionPackError();
                } else {
                    questionPackID = match.turn_1.pack._id;
                }
            } else {
                chooseQuestionPackError();
            }
        }
        RWLog.d(questionPackID);
        // No pack chosen: the error has already sent the user back to the lobby
        if (questionPackID == null) {
            return;
        }
        requestQuestionPackContents(questionPackID);
    }


    /**
     * Shows a toast, pops this screen and pushes the lobby. requestTurns then returns without a
     * request because no pack id was set.
     */
    public void chooseQuestionPackError() {
        getInterface().showToast("Either you or your opponent must choose a question pack for this round.");
        getInterface().popFragment();
        getInterface().pushNextFragment(FragmentMultiplayerLobby.class, null, true);
    }

    /**
     * Only player one starting the first half plays the match-ball animation. moveToMatch then
     * runs when the animation delivers a message to the handler. Other cases call moveToMatch
     * directly, and a null match does nothing.
     */
    public void doMatchBallAnimation() {
        if (match != null) {
            if (match.isPlayerOne(getActivity()) && match.isFirstHalf()) {
                matchBallAnimation(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        moveToMatch();
                    }
                });
            } else {
                moveToMatch();
            }
        }
    }

    /**
     * Clears the application's tutorial queue so no queued tutorial is left waiting. Player one in
     * the first half must pay a match ball: if removeMatchBall returns false the screen stays. On
     * success the on-screen counter is lowered by one, by parsing its current text, unless the
     * application's match ball amount is 0. Everyone else moves on without paying.
     */
    public void moveToMatch() {
        if (getActivity() != null) {
            ((SkySportsApp) getActivity().getApplication()).tutorialQueue.clear();
            if (match.isPlayerOne(getActivity()) && match.isFirstHalf()) {
                if (((SkySportsApp) getActivity().getApplication()).removeMatchBall(getInterface())) {
                    if (((SkySportsApp) getActivity().getApplicationContext()).matchball.amount != 0) {
                        matchballs.setText("" + (Integer.parseInt(matchballs.getText().toString()) - 1));
                    }
                    transitionFragmentToMatch();
                }
            } else {
                transitionFragmentToMatch();
            }
        }
    }

    /**
     * Bundles the game info and the possibly changed match, pops two fragments off the stack, then
     * pushes the quiz.
     */
    public void transitionFragmentToMatch() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("gameInfo", getGameInfo());
        bundle.putParcelable("match", match);
        getInterface().popFragment();
        getInterface().popFragment();
        getInterface().pushNextFragment(FragmentQuizMultiplayer.class, bundle, false);
    }

    /**
     * Shows progress while the contents load. The returned strings become turn 1's questions with
     * state T1_PACK for player one in the first half, or turn 2's questions with state T2_PACK for
     * player two in the second half. Any other case stores nothing but still sends the update.
     * Both listeners check getActivity because the fragment may be detached when the response
     * arrives.
     */
    public void requestQuestionPackContents(String questionPackID) {
        getInterface().showProgress(true);
        RequestQuestionPackContents requestQPC = new RequestQuestionPackContents(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    getInterface().showProgress(false);
                    getInterface().showToast(getString(R.string.ALERT_CONNECTION_FAILED));
                }
            }
        }, new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                if (getActivity() != null) {
                    getInterface().showProgress(false);
                    if (match.isPlayerOne(getActivity()) && match.isFirstHalf()) {
                        match.turn_1.questions = response;
                        match.state = "T1_PACK";
                    } else if (!match.isPlayerOne(getActivity()) && match.isSecondHalf()) {
                        match.turn_2.questions = response;
                        match.state = "T2_PACK";
                    }
                    requestUpdateGame();
                }
            }
        }, UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()), questionPackID, 50);
        // Tagging with the class name lets the queue identify this screen's pack request.
        requestQPC.setTag(getClass().getName());
        getQueue().add(requestQPC);
    }

    /**
     * Sends the whole match as JSON along with its id. The Match in the response is ignored, and
     * success only continues to doMatchBallAnimation. On failure a toast is shown and the flow
     * stops; the progress indicator was already hidden by requestQuestionPackContents.
     */
    public void requestUpdateGame() {
        RequestUpdateGame requestUpdateGame = new RequestUpdateGame(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() != null) {
                    getInterface().showToast("Game Update Failed");
                }
            }
        }, new Response.Listener<Match>() {
            @Override
            public void onResponse(Match response) {
                if (getActivity() != null) {
                    doMatchBallAnimation();
                }
            }
        }, match.toJsonElement(), UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()), match._id);
        requestUpdateGame.setTag("requestUpdateGame");
        getQueue().add(requestUpdateGame);
    }

    @Override
    protected void onTagTurn(WSTurn turn, Bundle bundle) {

    }

    /**
     * Pushes the quiz with the caller's bundle on top of this fragment, while
     * transitionFragmentToMatch pops two fragments first.
     */
    @Override
    protected void onTriviaTurn(WSTurn turn, Bundle bundle) {
        getInterface().pushNextFragment(FragmentQuizMultiplayer.class, bundle, true);
    }
}
