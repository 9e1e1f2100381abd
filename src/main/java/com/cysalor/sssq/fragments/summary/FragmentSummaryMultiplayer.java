/*
 * Shows the head-to-head summary screen for one multiplayer match and handles its buttons. The
 * summary, the match and a "came straight from the game" flag arrive as fragment arguments.
 * onViewCreated first routes away when the app is not initialised or when player two lands here in
 * the first half. Otherwise it pays or re-displays the end-of-match rewards and installs an
 * application-wide handler that refreshes the coin, match-ball and level widgets. showSummary
 * always lays the screen out from the local player's side: left is "me" and right is the opponent,
 * whichever of player_1 or player_2 that is. When rewards are paid, postRewarded marks the match
 * as rewarded and sends the whole match back to the server.
 */
package com.cysalor.sssq.fragments.summary;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.apptentive.android.sdk.Apptentive;
import com.zalvebex.fuseapi.FuseAPI;
import com.zalvebex.util.FuseAdCallbackImpl;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.customui.dialog.SkySportsDialog;
import com.cysalor.sssq.fragments.kickoff.FragmentKickoffMultiplayer;
import com.cysalor.sssq.fragments.multiplayer.FragmentMultiplayerLobby;
import com.cysalor.sssq.fragments.question_packs.FragmentChooseQuestionPack;
import com.cysalor.sssq.fragments.shop.FragmentShop;
import com.cysalor.sssq.helpers.TriggerHelper;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.Summary;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestUpdateGame;
import com.squareup.picasso.Picasso;

public class FragmentSummaryMultiplayer extends FragmentSummary {

    /**
     * Both objects come from the fragment arguments in onCreate. The match is also changed here
     * (bonus amounts and the rewarded flag), and that changed copy is what postRewarded sends to
     * the server and what the pack chooser receives.
     */
    Summary summary;
    Match match;
    /**
     * Set only from the "game" argument; it gates the analytics events and forces a reward payout
     * even when the match's rewarded flag is already set.
     */
    boolean straightFromGame = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null, because every key is read without a check; a missing
        // "game" key yields false from getBoolean.
        summary = getArguments().getParcelable("summary");
        match = getArguments().getParcelable("match");
        straightFromGame = getArguments().getBoolean("game");
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // An uninitialised application means the shared user, level and team data used below is
        // not available, so the whole fragment stack is popped and nothing else runs.
        if(!((SkySportsApp)getActivity().getApplication()).initialised){
            getInterface().popAll();
        }
        else  if(match.isFirstHalf() && !match.isPlayerOne(getInterface())){
            // Player two arriving here before the second half is redirected to the kickoff screen
            // with "skipped" set, so the rest of this method does not run for that case.
            Bundle b = new Bundle();
            b.putParcelable("match", match);
            b.putBoolean("skipped", true);

            getInterface().pushNextFragment(FragmentKickoffMultiplayer.class, b, true);
        } else {

            // rewards once the match has ended (the reward panel is also left showing in states the summary doesn't set up)
            if(match.state.equals("END") && gameRewardLayout.getVisibility() == View.VISIBLE){
                // Pays when coming straight from the game or when the local player's side of the
                // match has not yet been marked rewarded. Which side is checked follows
                // isPlayerOne, the same split addCarryValues uses.
                if(straightFromGame || (match.isPlayerOne(getActivity()) && !match.player_1.matchRewards.rewarded) || (!match.isPlayerOne(getActivity()) && !match.player_2.matchRewards.rewarded)){
                    addCarryValues(true);
                    straightFromGame = false; // rewarded: the view made again (back from the shop) pays nothing more
                } else {
                    addCarryValues(false);
                }
            }

            (((SkySportsApp)getActivity().getApplication())).updateUIHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    if(getActivity() != null){
                        // A rise in coins is animated through countUpNumbers; a drop or no change
                        // is written straight to the label, and previousCoins is synced so the
                        // next comparison starts from the shown value.
                        if(((SkySportsApp)getActivity().getApplication()).user.coins > previousCoins){
                            countUpNumbers();
                        } else {
                            coins.setText(getInterface().addCommasToNumber(((SkySportsApp)getActivity().getApplication()).user.coins));
                            previousCoins = ((SkySportsApp)getActivity().getApplication()).user.coins;
                        }

                        matchballs.setText(""+ ((SkySportsApp)getActivity().getApplication()).matchball.amount);
                        leftLevel.setText(""+ ((SkySportsApp)getActivity().getApplication()).getLevelFromXP(((SkySportsApp)getActivity().getApplication()).user.xp).xp_level);

                        // The bar is drawn from three values: the current level record, the next
                        // level record and the raw XP, all looked up from the same user.xp.
                        setPlayerSeekBar(((SkySportsApp)getActivity().getApplication()).getLevelFromXP(((SkySportsApp)getActivity().getApplication()).user.xp), ((SkySportsApp)getActivity().getApplication()).getNextLevelFromXP(((SkySportsApp)getActivity().getApplication()).user.xp), ((SkySportsApp)getActivity().getApplication()).user.xp);
                    }
                }
            };

            getInterface().showTicker(false);
        }

    }

    @Override
    protected void getSummary(){
        showSummary(summary);
    }

    /**
     * Fills the reward panel from the local player's matchRewards and, when shouldAward is true,
     * also adds the result bonus, credits the totals to the user and reports the match as
     * rewarded. With shouldAward false, it only redraws the stored amounts.
     */
    public void addCarryValues(boolean shouldAward){
        if(match.isPlayerOne(getInterface())){
            // the result's bonus once, as it is awarded (a rewarded match holds it already)
            if(shouldAward && match.getMyGoals(getActivity()) > match.getTheirGoals(getActivity())){
                match.player_1.matchRewards.bonus.coin += com.cysalor.sssq.helpers.TriggerHelper.getAmountFromTrigger(getInterface(), "coin_trigger_id.match_won");
                match.player_1.matchRewards.bonus.xp += com.cysalor.sssq.helpers.TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.win_match");

            } else if(shouldAward && match.getMyGoals(getActivity()) == match.getTheirGoals(getActivity())){
                match.player_1.matchRewards.bonus.coin += com.cysalor.sssq.helpers.TriggerHelper.getAmountFromTrigger(getInterface(), "coin_trigger_id.match_drawn");

            } else if(shouldAward){
                match.player_1.matchRewards.bonus.xp += com.cysalor.sssq.helpers.TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.lose_match");
            }

            firstHalfCoin.setText("+"+match.player_1.matchRewards.firstHalf.coin);
            secondHalfCoin.setText("+"+match.player_1.matchRewards.secondHalf.coin);
            firstHalfXP.setText("+"+match.player_1.matchRewards.firstHalf.xp + " XP");
            secondHalfXP.setText("+"+match.player_1.matchRewards.secondHalf.xp + " XP");
            bonusCoin.setText("+"+match.player_1.matchRewards.bonus.coin);
            bonusXP.setText("+"+match.player_1.matchRewards.bonus.xp + " XP");

            // The totals are taken after the bonus update above, so a freshly added bonus is
            // included. For example, firstHalf 50 + secondHalf 30 + bonus 20 coins gives "+100".
            int totalXpCount = (match.player_1.matchRewards.firstHalf.xp + match.player_1.matchRewards.secondHalf.xp) + match.player_1.matchRewards.bonus.xp;
            int totalCoinCount = (match.player_1.matchRewards.firstHalf.coin + match.player_1.matchRewards.secondHalf.coin) + match.player_1.matchRewards.bonus.coin;

            totalCoin.setText("+"+totalCoinCount);
            totalXp.setText("+"+totalXpCount + " XP");

            // Credits go through the application object so the shared user totals (and, through
            // updateUIHandler, the header) change. A match that is only being redisplayed changes
            // the labels and nothing else.
            if(shouldAward){
                ((SkySportsApp)getActivity().getApplication()).addCoins(totalCoinCount);
                ((SkySportsApp)getActivity().getApplication()).addXP(totalXpCount);
            }
        } else {
            // the result's bonus once, as it is awarded (a rewarded match holds it already)
            if(shouldAward && match.getMyGoals(getActivity()) > match.getTheirGoals(getActivity())){
                match.player_2.matchRewards.bonus.coin += com.cysalor.sssq.helpers.TriggerHelper.getAmountFromTrigger(getInterface(), "coin_trigger_id.match_won");
                match.player_2.matchRewards.bonus.xp += com.cysalor.sssq.helpers.TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.win_match");

            } else if(shouldAward && match.getMyGoals(getActivity()) == match.getTheirGoals(getActivity())){
                match.player_2.matchRewards.bonus.coin += com.cysalor.sssq.helpers.TriggerHelper.getAmountFromTrigger(getInterface(), "coin_trigger_id.match_drawn");

            } else if(shouldAward){
                match.player_2.matchRewards.bonus.xp += com.cysalor.sssq.helpers.TriggerHelper.getAmountFromTrigger(getInterface(), "xp_trigger_id.lose_match");
            }

            firstHalfCoin.setText("+"+match.player_2.matchRewards.firstHalf.coin);
            secondHalfCoin.setText("+"+match.player_2.matchRewards.secondHalf.coin);
            firstHalfXP.setText("+"+match.player_2.matchRewards.firstHalf.xp + " XP");
            secondHalfXP.setText("+"+match.player_2.matchRewards.secondHalf.xp + " XP");
            bonusCoin.setText("+"+match.player_2.matchRewards.bonus.coin);
            bonusXP.setText("+"+match.player_2.matchRewards.bonus.xp + " XP");

            // Same sum as for player one: 40 + 40 + 10 XP gives "+90 XP".
            int totalXpCount = (match.player_2.matchRewards.firstHalf.xp + match.player_2.matchRewards.secondHalf.xp) + match.player_2.matchRewards.bonus.xp;
            int totalCoinCount = (match.player_2.matchRewards.firstHalf.coin + match.player_2.matchRewards.secondHalf.coin) + match.player_2.matchRewards.bonus.coin;

            totalCoin.setText("+"+totalCoinCount);
            totalXp.setText("+"+totalXpCount + " XP");

            if(shouldAward){
                ((SkySportsApp)getActivity().getApplication()).addCoins(totalCoinCount);
                ((SkySportsApp)getActivity().getApplication()).addXP(totalXpCount);
            }
        }

        // Runs after either branch so the rewarded flag and the server update happen once per
        // payout, after the user has been credited.
        if(shouldAward){
            postRewarded();
        }

        getInterface().showTicker(false);
    }

    private void postRewarded(){
        // The flag is set on the local match before it is serialised below, so the copy sent to
        // the server already records the payout.
        if(match.isPlayerOne(getActivity())){
            match.player_1.matchRewards.rewarded = true;
        } else {
            match.player_2.matchRewards.rewarded = true;
        }

        // The error and success callbacks both hide the progress indicator. Both check
        // getActivity() because the response can arrive after the fragment has been detached.
        RequestUpdateGame requestUpdateGame = new RequestUpdateGame(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (getActivity() != null) {
                    getInterface().showProgress(false);
                    getInterface().showToast("Game Update Failed.");
                }
            }
        }, new Response.Listener<Match>() {

            @Override
            public void onResponse(Match response) {

                if (getActivity() != null) {
                    getInterface().showProgress(false);
                }

            }
        }, match.toJsonElement(), UserSettings.getDeviceID(getActivity()), UserSettings.getToken(getActivity()), match._id);

        getInterface().showProgress(true);
        // The tag lets the Volley queue cancel this request by name.
        requestUpdateGame.setTag("requestUpdateGame");
        getQueue().add(requestUpdateGame);

        getInterface().showTicker(false);
    }

    /**
     * Lays out scores, names, avatars, levels, jerseys, XP bars and flags with the local player on
     * the left. It then picks panel visibility, button text, analytics and achievements from
     * match.state and the result, and finally schedules the kickoff button to be enabled again.
     */
    protected void showSummary(final Summary summary){

        this.summary = summary;

        trophy.setVisibility(View.INVISIBLE);
        title.setText(R.string.SCREEN_TITLE_H2H);

        if (match.isPlayerOne(getActivity()))
        {
            // In player one's view, state "T1_P1" shows the opponent's score as "?" because the
            // opponent has not played yet; every other state shows both scores.
            if(match.state.equals("T1_P1")){
                scoreTextView.setScore(Integer.toString(match.player_1.score), "?");
            } else {
                scoreTextView.setScore(Integer.toString(match.player_1.score), Integer.toString(match.player_2.score));
            }

            // A full name is shortened to the first name plus the last name's initial, e.g. "Sam"
            // and "Reed" give "Sam R". If either part is empty, the username is shown instead.
            if(!match.player_1.user.firstname.isEmpty() && !match.player_1.user.lastname.isEmpty()){
                leftNameText.setText(match.player_1.user.firstname + " " + match.player_1.user.lastname.charAt(0));
            } else {
                leftNameText.setText(match.player_1.user.username);
            }
            if(!match.player_2.user.firstname.isEmpty() && !match.player_2.user.lastname.isEmpty()){
                rightNameText.setText(match.player_2.user.firstname + " " + match.player_2.user.lastname.charAt(0));
            } else {
                rightNameText.setText(match.player_2.user.username);
            }

            leftAvatar.initWithUrl(match.player_1.user.avatar);
            rightAvatar.initWithUrl(match.player_2.user.avatar);

            leftLevel.setText(""+ ((SkySportsApp)getActivity().getApplication()).getLevelFromXP(match.player_1.user.xp).xp_level);
            rightLevel.setText(""+ ((SkySportsApp)getActivity().getApplication()).getLevelFromXP(match.player_2.user.xp).xp_level);

            leftJersey.setJersey(((SkySportsApp)getActivity().getApplication()).getTeamByID(match.player_1.user.team_id));
            rightJersey.setJersey(((SkySportsApp)getActivity().getApplication()).getTeamByID(match.player_2.user.team_id));

            // The bar's maximum is the next level's cumulative XP and its progress is the raw
            // total XP. For example, 1500 XP against a next-level total of 2000 fills it to 75%.
            // Both values are cast to int.
            leftPercBar.setMax((int)((SkySportsApp)getActivity().getApplication()).getNextLevelFromXP(match.player_1.user.xp).xp_cumulative);
            rightPercBar.setMax((int)((SkySportsApp)getActivity().getApplication()).getNextLevelFromXP(match.player_2.user.xp).xp_cumulative);
            leftPercBar.setProgress((int)match.player_1.user.xp);
            rightPercBar.setProgress((int)match.player_2.user.xp);

            Picasso.with(getActivity())
                    .load(((SkySportsApp)getActivity().getApplication()).getNationalityByID(match.player_1.user.nation_id).nation_flag)
                    .into(leftFlag);

            Picasso.with(getActivity())
                    .load(((SkySportsApp)getActivity().getApplication()).getNationalityByID(match.player_2.user.nation_id).nation_flag)
                    .into(rightFlag);

            leftFlag.setVisibility(View.VISIBLE);
            rightFlag.setVisibility(View.VISIBLE);

            // leftGoals and rightGoals follow the same left-is-me orientation as the labels.
            leftGoals = match.player_1.score;
            rightGoals = match.player_2.score;
        } else {
            // Player two's pending state is "T2_P2", the mirror of player one's "T1_P1" check
            // above.
            if(match.state.equals("T2_P2")){
                scoreTextView.setScore(Integer.toString(match.player_2.score), "?");
            } else {
                scoreTextView.setScore(Integer.toString(match.player_2.score), Integer.toString(match.player_1.score));
            }

            if(!match.player_2.user.firstname.isEmpty() && !match.player_2.user.lastname.isEmpty()){
                leftNameText.setText(match.player_2.user.firstname + " " + match.player_2.user.lastname.charAt(0));
            } else {
                leftNameText.setText(match.player_2.user.username);
            }
            if(!match.player_1.user.firstname.isEmpty() && !match.player_1.user.lastname.isEmpty()){
                rightNameText.setText(match.player_1.user.firstname + " " + match.player_1.user.lastname.charAt(0));
            } else {
                rightNameText.setText(match.player_1.user.username);
            }

            leftAvatar.initWithUrl(match.player_2.user.avatar);
            rightAvatar.initWithUrl(match.player_1.user.avatar);

            leftLevel.setText(""+ ((SkySportsApp)getActivity().getApplication()).getLevelFromXP(match.player_2.user.xp).xp_level);
            rightLevel.setText(""+ ((SkySportsApp)getActivity().getApplication()).getLevelFromXP(match.player_1.user.xp).xp_level);

            leftPercBar.setMax((int)((SkySportsApp)getActivity().getApplication()).getNextLevelFromXP(match.player_2.user.xp).xp_cumulative);
            rightPercBar.setMax((int)((SkySportsApp)getActivity().getApplication()).getNextLevelFromXP(match.player_1.user.xp).xp_cumulative);

            leftJersey.setJersey(((SkySportsApp)getActivity().getApplication()).getTeamByID(match.player_2.user.team_id));
            rightJersey.setJersey(((SkySportsApp)getActivity().getApplication()).getTeamByID(match.player_1.user.team_id));

            leftPercBar.setProgress((int)match.player_2.user.xp);
            rightPercBar.setProgress((int)match.player_1.user.xp);

            Picasso.with(getActivity())
                    .load(((SkySportsApp)getActivity().getApplication()).getNationalityByID(match.player_2.user.nation_id).nation_flag)
                    .into(leftFlag);

            Picasso.with(getActivity())
                    .load(((SkySportsApp)getActivity().getApplication()).getNationalityByID(match.player_1.user.nation_id).nation_flag)
                    .into(rightFlag);

            leftFlag.setVisibility(View.VISIBLE);
            rightFlag.setVisibility(View.VISIBLE);

            leftGoals = match.player_2.score;
            rightGoals = match.player_1.score;
        }

        // The half flags are set for the inherited screen logic. Analytics fire only when
        // straightFromGame is true, so reopening the summary later does not report the same half
        // again.
        if (match.isFirstHalf()) {
            isFirstHalf = true;

            if(straightFromGame){
                if (match.isPlayerOne(getActivity())) {
                    GAReportAnalytics("Head to Head - Half Time (P1)");
                } else {
                    GAReportAnalytics("Head to Head - Half Time (P2)");
                }
            }
        } else if (match.state.equals("END")) {
            isSecondHalf = true;

            if(straightFromGame){
                if (match.isPlayerOne(getActivity())) {
                    GAReportAnalytics("Head to Head - Full Time (P1)");
                } else {
                    GAReportAnalytics("Head to Head - Full Time (P2)");
                }

                // Counted on every full-time view reached straight from a game, whatever the
                // result.
                getInterface().incrementAchievement(getActivity().getString(R.string.achievement_half_century));
            }
        }

        if (match.isPlayerOne(getActivity()))
        {
            // Player one at "T1_P1" is waiting for the opponent: the button leads home, rewards
            // stay hidden and the pack used in turn one is shown without a change button.
            if (match.state.equals("T1_P1")) {
                //Half time in the match
                round.setText(getString(R.string.SUMMARY_SCREEN_LBL_HALFTIME));
                kickOffButton.setText(getString(R.string.SUMMARY_SCREEN_BTN_RETURN_HOME));

                buyLifeLinesLayout.setVisibility(View.GONE);
                skipToPenaltiesLayout.setVisibility(View.GONE);
                levelLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
                gameRewardLayout.setVisibility(View.GONE);
                replayMatchLayout.setVisibility(View.GONE);

                if(match.turn_1 != null && match.turn_1.pack != null){
                    changeQuestionPack.setVisibility(View.VISIBLE);
                    changeQuestionPackButton.setVisibility(View.GONE);
                    changeQuestionPackText.setText(match.turn_1.pack.name);
                }

                waitingForPlayerTwo.setVisibility(View.VISIBLE);
            } else if (match.state.equals("END")) {

                if (match.getMyGoals(getInterface()) > match.getTheirGoals(getInterface())) {
                    //Winning game
                    round.setText(getString(R.string.SUMMARY_SCREEN_LBL_FULL_TIME_SUMMARY));
                    kickOffButton.setText(getString(R.string.SUMMARY_SCREEN_BTN_RETURN_HOME));



                    // Counts as a win by three or more goals: 4-1 qualifies (4 - 3 >= 1) and 3-1
                    // does not (0 < 1).
                    if ((match.getMyGoals(getActivity()) - 3) >= match.getTheirGoals(getInterface())) {
                        getInterface().incrementAchievement(getActivity().getString(R.string.achievement_entertainer));
                    }

                    // Both achievement calls run on every winning END view, not only when
                    // straightFromGame is true.
                    getInterface().incrementAchievement(getActivity().getString(R.string.achievement_win_bonus));

                    if(straightFromGame){
                        GAReportAnalytics("Head to Head - Full Time (Win)");
                        Apptentive.engage(getActivity(), "Head_to_Head_Win");
                    }

                    buyLifeLinesLayout.setVisibility(View.GONE);
                    skipToPenaltiesLayout.setVisibility(View.GONE);
                    levelLayout.setVisibility(View.VISIBLE);
                    shareLayout.setVisibility(View.VISIBLE);
                    gameRewardLayout.setVisibility(View.VISIBLE);
                    replayMatchLayout.setVisibility(View.GONE);


                    if(match.turn_2 != null && match.turn_2.pack != null){
                        changeQuestionPack.setVisibility(View.VISIBLE);
                        changeQuestionPackButton.setVisibility(View.GONE);
                        changeQuestionPackText.setText(match.turn_2.pack.name);
                    }

                    waitingForPlayerTwo.setVisibility(View.GONE);

                    showTutorialWon();
                } else {
                    //Losing game
                    round.setText(getString(R.string.SUMMARY_SCREEN_LBL_FULL_TIME_SUMMARY));
                    kickOffButton.setText(getString(R.string.SUMMARY_SCREEN_BTN_RETURN_HOME));

                    if(straightFromGame){
                        GAReportAnalytics("Head to Head - Full Time (Lost)");
                        Apptentive.engage(getActivity(), "Head_to_Head_Loss");
                    }

                    buyLifeLinesLayout.setVisibility(View.GONE);
                    skipToPenaltiesLayout.setVisibility(View.GONE);
                    levelLayout.setVisibility(View.VISIBLE);
                    shareLayout.setVisibility(View.GONE);
                    gameRewardLayout.setVisibility(View.VISIBLE);
                    replayMatchLayout.setVisibility(View.GONE);

                    if(match.turn_2  != null && match.turn_2.pack != null){
                        changeQuestionPack.setVisibility(View.VISIBLE);
                        changeQuestionPackButton.setVisibility(View.GONE);
                        changeQuestionPackText.setText(match.turn_2.pack.name);
                    }

                    waitingForPlayerTwo.setVisibility(View.GONE);

                    com.cysalor.sssq.helpers.TriggerHelper.doCoinTrigger(getInterface(), "coin_trigger_id.1st_match_lost", true);

                    // The goal check keeps the loss tutorial for real losses, so a draw shares
                    // this layout without the tutorial.
                    if (match.getMyGoals(getInterface()) != match.getTheirGoals(getInterface())) {
                        showTutorialLost();
                    }
                }
            }
        }
        else // P2
        {
            // "T1_P1_P2" is player two's half time. It is the only layout that shows the paid
            // change-pack button, and the kickoff button is labelled for kickoff instead of home.
            if (match.state.equals("T1_P1_P2")) {
                //Half time in the match
                round.setText(getString(R.string.SUMMARY_SCREEN_LBL_HALFTIME));
                kickOffButton.setText(getString(R.string.SUMMARY_SCREEN_BTN_KICKOFF));

                buyLifeLinesLayout.setVisibility(View.GONE);
                skipToPenaltiesLayout.setVisibility(View.GONE);
                levelLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
                gameRewardLayout.setVisibility(View.GONE);
                replayMatchLayout.setVisibility(View.GONE);

                // Shows the second-turn pack when one is set, otherwise falls back to the
                // first-turn pack; with neither set, the pack row keeps whatever visibility it
                // had.
                if(match.turn_2  != null && match.turn_2.pack != null){
                    changeQuestionPack.setVisibility(View.VISIBLE);
                    changeQuestionPackButton.setVisibility(View.VISIBLE);
                    changeQuestionPackText.setText(match.turn_2.pack.name);
                } else if(match.turn_1  != null && match.turn_1.pack != null){
                    changeQuestionPack.setVisibility(View.VISIBLE);
                    changeQuestionPackButton.setVisibility(View.VISIBLE);
                    changeQuestionPackText.setText(match.turn_1.pack.name);
                }

            } else if (match.state.equals("T2_P2")) {
                //Waiting for player one to finish
                round.setText(getString(R.string.SUMMARY_SCREEN_LBL_FULL_TIME_SUMMARY));
                kickOffButton.setText(getString(R.string.SUMMARY_SCREEN_BTN_RETURN_HOME));

                buyLifeLinesLayout.setVisibility(View.GONE);
                skipToPenaltiesLayout.setVisibility(View.GONE);
                levelLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
                gameRewardLayout.setVisibility(View.GONE);
                replayMatchLayout.setVisibility(View.GONE);
                changeQuestionPack.setVisibility(View.GONE);

                waitingForPlayerOne.setVisibility(View.VISIBLE);
            } else if (match.state.equals("END")) {
                //END!!!

                if (match.getMyGoals(getInterface()) > match.getTheirGoals(getInterface())) {

                    round.setText(getString(R.string.SUMMARY_SCREEN_LBL_FULL_TIME_SUMMARY));
                    kickOffButton.setText(getString(R.string.SUMMARY_SCREEN_BTN_RETURN_HOME));

                    if(straightFromGame){
                        GAReportAnalytics("Head to Head - Full Time (Win)");
                        Apptentive.engage(getActivity(), "Head_to_Head_Win");
                    }

                    if ((match.getMyGoals(getActivity()) - 3) >= match.getTheirGoals(getInterface())) {
                        getInterface().incrementAchievement(getActivity().getString(R.string.achievement_entertainer));
                    }

                    getInterface().incrementAchievement(getActivity().getString(R.string.achievement_win_bonus));

                    buyLifeLinesLayout.setVisibility(View.GONE);
                    skipToPenaltiesLayout.setVisibility(View.GONE);
                    levelLayout.setVisibility(View.VISIBLE);
                    shareLayout.setVisibility(View.VISIBLE);
                    gameRewardLayout.setVisibility(View.VISIBLE);
                    replayMatchLayout.setVisibility(View.GONE);


                    if(match.turn_2 != null && match.turn_2.pack != null){
                        changeQuestionPack.setVisibility(View.VISIBLE);
                        changeQuestionPackButton.setVisibility(View.GONE);
                        changeQuestionPackText.setText(match.turn_2.pack.name);
                    }

                    waitingForPlayerTwo.setVisibility(View.GONE);
                } else {

                    round.setText(getString(R.string.SUMMARY_SCREEN_LBL_FULL_TIME_SUMMARY));
                    kickOffButton.setText(getString(R.string.SUMMARY_SCREEN_BTN_RETURN_HOME));

                    if(straightFromGame){
                        GAReportAnalytics("Head to Head - Full Time (Lost)");
                        Apptentive.engage(getActivity(), "Head_to_Head_Loss");
                    }

                    buyLifeLinesLayout.setVisibility(View.GONE);
                    skipToPenaltiesLayout.setVisibility(View.GONE);
                    levelLayout.setVisibility(View.VISIBLE);
                    shareLayout.setVisibility(View.GONE);
                    gameRewardLayout.setVisibility(View.VISIBLE);
                    replayMatchLayout.setVisibility(View.GONE);

                    if(match.turn_2  != null && match.turn_2.pack != null){
                        changeQuestionPack.setVisibility(View.VISIBLE);
                        changeQuestionPackButton.setVisibility(View.GONE);
                        changeQuestionPackText.setText(match.turn_2.pack.name);
                    }

                    waitingForPlayerTwo.setVisibility(View.GONE);
                }
            }
        }

        // The 1100 ms delay runs after the layout is set. It clears the application's in-game
        // flag, lets it show any queued waiting dialogs, and makes the kickoff button clickable.
        // The getActivity() check skips all of this if the fragment was detached in the meantime.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null){
                    ((SkySportsApp)getActivity().getApplication()).isInGame = false;
                    ((SkySportsApp)getActivity().getApplication()).showWaitingDialogs();

                    kickOffButton.setClickable(true);

                    getInterface().showTicker(false);
                }
            }
        }, 1100);

        // Fades the screen in to full opacity over 500 ms.
        view.animate().alpha(1.0f).setDuration(500).start();

        getInterface().showTicker(false);
    }

    /**
     * Queues the win tutorial under its own stage. The single continue button has no listener, so
     * it only closes the message.
     */
    private void showTutorialWon() {
        TutorialBuilder builder = new TutorialBuilder(getActivity())
                .setType(TutorialBuilder.TutorialType.b3)
                .setMessage(R.string.TUT_03_H2H_FULL_TIME_WIN)
                .setButtonOne(R.string.BTN_CONTINUE, null);

        TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_02_TROPHY_ROOM, true);
    }

    /**
     * The loss tutorial is built like the win one but uses a different dialog type, message and
     * stage.
     */
    private void showTutorialLost() {
        TutorialBuilder builder = new TutorialBuilder(getActivity())
                .setType(TutorialBuilder.TutorialType.a2)
                .setMessage(R.string.TUT_03_H2H_FULL_TIME_LOSS)
                .setButtonOne(R.string.BTN_CONTINUE, null);
        TutorialHelper.showTutorial(getActivity(), builder, TutorialHelper.Stage.TUT_03_H2H_FULL_TIME_LOSS, true);
    }

    @Override
    public void onClick(View view){
        getInterface().playSound(16);
        switch(view.getId()){
            case R.id.back:
                getInterface().onBackPressed();
                break;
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
            case R.id.share_facebook:

                String playerName = ((SkySportsApp)getActivity().getApplication()).user.username;
                String oppName;
                String score;

                // The share text always puts the local player's score first, e.g. player two with
                // 2 goals against 1 gives "2-1".
                if (match.isPlayerOne(getActivity()))
                {
                    oppName = match.player_2.user.username;
                    score = match.player_1.score + "-" + match.player_2.score;
                } else {
                    oppName = match.player_1.user.username;
                    score = match.player_2.score + "-" + match.player_1.score;
                }

                getInterface().publishFeedDialog(getString(R.string.share_won_match_multi, playerName, oppName, score), "https://s3-eu-west-1.amazonaws.com/sssq-assets/live/sharing/SSSQ+FB+-+Match+Won.jpg");
                break;
            case R.id.share_native:

                String username = ((SkySportsApp)getActivity().getApplication()).user.username;
                String oppname;
                String finalscore;

                // Same ordering as the other share button, but it feeds the generic share text,
                // which takes only the opponent name and score.
                if (match.isPlayerOne(getActivity()))
                {
                    oppname = match.player_2.user.username;
                    finalscore = match.player_1.score + "-" + match.player_2.score;
                } else {
                    oppname = match.player_1.user.username;
                    finalscore = match.player_2.score + "-" + match.player_1.score;
                }

                getInterface().genericShare(getString(R.string.share_won_match_multi_generic, oppname, finalscore));
                break;
            case R.id.change_question_pack_button:
                changeQuestionPackDialog();
                break;
            case R.id.power_fifty_fifty:
                getInterface().scaleBounceAnim(view);
                // The lifeline buttons bounce and then hand a fixed lifeline key to the inherited
                // postLifelineAdd.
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
            case R.id.kickOff:
                // At full time the lobby is told the player came from a finished match and whether
                // they won. Before full time it is only told the match is unfinished.
                if(match.state.equals("END")){
                    Bundle b = new Bundle();
                    b.putBoolean("frommatchwin", true);

                    if(match.isPlayerOne(getActivity())){
                        if(match.player_1.score > match.player_2.score){
                            b.putBoolean("didwin", true);
                        } else {
                            b.putBoolean("didwin", false);
                        }
                    } else {
                        if(match.player_1.score < match.player_2.score){
                            b.putBoolean("didwin", true);
                        } else {
                            b.putBoolean("didwin", false);
                        }
                    }

                    // The summary is popped before the lobby is pushed, so back from the lobby
                    // does not return here.
                    getInterface().popFragment();
                    getInterface().pushNextFragment(FragmentMultiplayerLobby.class, b, true);
                } else {

                    Bundle b = new Bundle();
                    b.putBoolean("frommatchwin", false);

                    getInterface().popFragment();
                    getInterface().pushNextFragment(FragmentMultiplayerLobby.class, b, true);
                }


                // The ad is requested after navigation has started and only when the first-visit
                // setting is false. Any exception from the ad call is caught and printed, so it
                // cannot undo the navigation above.
                if(!UserSettings.getIsFirstVisited(getActivity())) {
                    try {
                        FuseAPI.displayAd("Match Complete", new FuseAdCallbackImpl());
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.replayMatchButton :
                // Asks for a new game against the opponent's user id. The result comes back
                // through onNewGame.
                if(match.isPlayerOne(getInterface())){
                    requestNewGame(match.player_2.user._id, false);
                } else {
                    requestNewGame( match.player_1.user._id, false);
                }

                break;
        }
    }

    /**
     * The price is read from a remote value as a string; Integer.parseInt throws if it is not a
     * whole number. The button shows its absolute value (a stored -200 shows "200"), while
     * spendCoins receives the raw value.
     */
    public void changeQuestionPackDialog(){

        final int cost = Integer.parseInt(((SkySportsApp) getActivity().getApplication()).queryFuseboxx("coin_trigger_id.question_pack_change"));

        SkySportsDialog builder = new SkySportsDialog(getActivity());
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.BTN_CONFIRM));
        builder.setMessage(getString(R.string.ALERT_CHANGE_QPACK));
        builder.setPositiveButton("" + Math.abs(cost), new  View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The pack chooser opens, and the analytics event fires, only when spendCoins
                // reports success. It receives this fragment's match, including any reward changes
                // made here.
                if(spendCoins(cost)) {
                    getInterface().postAnalytics("question_pack_changed");

                    Bundle b = new Bundle();
                    b.putParcelable("match", match);
                    getInterface().pushNextFragment(FragmentChooseQuestionPack.class, b, true);
                }
            }
        }, true);
        builder.setNegativeButton("Cancel", null, true);
        builder.show();
    }

    @Override
    protected void onNewGame(Match match, boolean success){

        if (getActivity() != null && success) {
            Bundle b = new Bundle();
            b.putParcelable("match", match);
            getInterface().popFragment();
            getInterface().pushNextFragment(FragmentKickoffMultiplayer.class, b, true);

        } else if (getActivity() != null) {
            getInterface().showToast(getString(R.string.ALERT_GAME_CREATE_FAILED));
        }
    }
}
