/*
 * Drives the cup mode under Robolectric through helpers inherited from CupBase, which reach the
 * lobby, place a tournament by cupAtRound, open screens, tap dialogs and idle the main looper
 * until a condition holds. Most tests call toLobby first, then change the Tournament or the app's
 * user, configuration or queues, and only then open or click a screen, because the screen reads
 * that shared state when it starts. Some tests call the Tournament model directly (the draw,
 * advanceRound). Others go through the summary, kick-off, quiz and shoot-out screens and check the
 * next screen, the latest toast, the app's state and the server's copy of the user or cups. The
 * recreate helper rebuilds the activity from a saved Bundle to check what survives a configuration
 * change.
 */
package com.cysalor.sssq.cup;

import android.os.Bundle;
import android.view.View;

import com.cysalor.sssq.R;
import com.cysalor.sssq.activities.ActivityMain;
import com.cysalor.sssq.customui.AnswerView;
import com.cysalor.sssq.customui.trophies.Trophy;
import com.cysalor.sssq.customui.trophies.TrophyShelf;
import com.cysalor.sssq.fragments.cup_lobby.FragmentCupLobby;
import com.cysalor.sssq.fragments.dialogs.FragmentDialogLevelUp;
import com.cysalor.sssq.fragments.dialogs.FragmentDialogWonCup;
import com.cysalor.sssq.fragments.kickoff.FragmentKickoffCup;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.fragments.question_packs.FragmentChooseQuestionPack;
import com.cysalor.sssq.fragments.quiz.FragmentQuizCup;
import com.cysalor.sssq.fragments.quiz.FragmentQuizPenalties;
import com.cysalor.sssq.fragments.shop.FragmentShop;
import com.cysalor.sssq.fragments.summary.FragmentSummaryCup;
import com.cysalor.sssq.fragments.trophies.FragmentTrophies;
import com.cysalor.sssq.models.Cup;
import com.cysalor.sssq.models.CupMatch;
import com.cysalor.sssq.models.GameInfo;
import com.cysalor.sssq.models.Tournament;
import com.cysalor.sssq.webservice.RequestLobby;
import com.cysalor.sssq.webservice.RequestQuestions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the cup jobs rest on: the draw and its rounds, the match stages, saving and restoring, rewards, error paths. */
public class CupRulesTest extends CupBase {

    @Test
    public void drawUsesTheCupsTeamsAndRoundsAdvanceThroughExtraTimeAndPenaltiesToTheTrophy() {
        toLobby();
        Tournament t = cupAtRound(1, 0);
        Set<String> teams = new HashSet<>();
        // Eight last-16 matches give sixteen team slots; every match but the player's must already
        // have a winner, so a level score there fails the assertTrue.
        for (CupMatch m : t.last16) {
            teams.add(m.teamA.team_id);
            teams.add(m.teamB.team_id);
            if (!m.isPlayerMatch)
                assertTrue(m.teamA_score != m.teamB_score);
        }
        // Sixteen distinct ids over sixteen slots means no team was drawn twice, and containsAll
        // ties each of them to the cup's own list.
        assertEquals(16, teams.size());
        assertTrue(t.cup.cup_teams.containsAll(teams));
        // a cup of fewer than 16 teams draws from all the app's teams, leaving the player's team out and their order alone
        List<String> all = app().teams.stream().map(team -> team.team_id).collect(Collectors.toList());
        // The draw is repeated ten times so that a rule broken on only some draws has more chances
        // to fail.
        for (int draw = 0; draw < 10; draw++) {
            Tournament small = new Tournament();
            small.cup = new Cup();
            small.cup.cup_teams = Arrays.asList("LIV", "ARS");
            small.createNewGame(app());
            // The app's team list must come back in the same order after createNewGame, so the
            // draw may not reorder it in place.
            assertEquals(all, app().teams.stream().map(team -> team.team_id).collect(Collectors.toList()));
            assertFalse("LIV".equals(small.getPlayerMatch().teamB.team_id));
            // subList(1, ...) skips index 0, the player's match, so LIV, the player's team, must
            // appear in no other match.
            for (CupMatch m : small.last16.subList(1, small.last16.size()))
                assertFalse("LIV".equals(m.teamA.team_id) || "LIV".equals(m.teamB.team_id));
        }
        CupMatch match = t.getPlayerMatch();
        assertEquals("LIV", match.teamA.team_id);
        // Each advanceRound moves the player's match on one stage, here from the first half to the
        // second.
        t.advanceRound();
        assertTrue(t.isSecondHalf());
        // A 1-1 score at full time sends the match to extra time, and a level score after extra
        // time sends it to penalties.
        match.teamA_score = 1;
        match.teamB_score = 1;
        t.advanceRound();
        assertTrue(t.isExtraTime());
        t.advanceRound();
        assertTrue(t.isPenalties());
        // At 5-1 after penalties LIV wins, so the next advanceRound closes the last 16: its eight
        // matches pair into four quarter-finals, and the round index becomes 1.
        match.teamA_score = 5;
        t.advanceRound();
        assertEquals(1, t.getCurrentRound());
        assertEquals(4, t.quarter.size());
        // The same Team object carries into the quarter-final, and the opponent is the winner of
        // last-16 match 1, so matches 0 and 1 feed one quarter-final.
        assertSame(match.teamA, t.getPlayerMatch().teamA);
        assertSame(t.last16.get(1).getWinner(), t.getPlayerMatch().teamB);
        assertTrue(t.isFirstHalf());
        // cupAtRound(0, 4) gives a finished cup with a single final, won by LIV.
        Tournament won = cupAtRound(0, 4);
        assertTrue(won.isFinished());
        assertEquals(1, won.finals.size());
        assertEquals("LIV", won.getPlayerMatch().getWinner().team_id);
    }

    @Test
    public void trophyCabinetKeepsItsCupsWhenRecreatedAndLeavesWhenTheAppIsNotInitialised() {
        toLobby();
        click(R.id.trophies_view);
        waitForScreen(FragmentTrophies.class);
        // The shelf exists only once the cabinet's view is built, so the test idles until it is
        // found instead of asserting at once.
        idleUntil("the trophy stand", () -> activity.findViewById(R.id.trophy_shelf_one) != null);
        recreate();                                           // a configuration change: the stands come back from their saved state
        waitForScreen(FragmentTrophies.class);
        idleUntil("the trophy stand", () -> activity.findViewById(R.id.trophy_shelf_one) != null);
        // After the rebuild, the first stand's first trophy still holds the Bronze Cup's model.
        Trophy first = ((TrophyShelf) activity.findViewById(R.id.trophy_shelf_one)).getTrophyOne();
        assertEquals("Bronze Cup", first.getCup().cup_name);

        app().initialised = false;                            // restored in a new process before the lobby's data
        recreate();
        // The wait passes only once a screen other than the cabinet is on top of the rebuilt
        // activity.
        idleUntil("the cabinet gone", () -> !(top() instanceof FragmentTrophies));
    }

    /** The activity destroyed and made again from its saved state, as Android does on a configuration change. */
    private void recreate() {
        Bundle state = new Bundle();
        // Robolectric's shadow keeps the controller that built the current activity; it is read by
        // reflection because the test holds only the activity.
        ActivityController<ActivityMain> old = ReflectionHelpers.getField(shadowOf(activity), "controller");
        // Saving before pause, stop and destroy follows a real recreation, so the Bundle holds
        // what the old fragments wrote.
        old.saveInstanceState(state).pause().stop().destroy();
        // The new activity goes through create, start, restore, post-create and resume with the
        // same Bundle; assigning it to activity points the inherited helpers at it.
        activity = Robolectric.buildActivity(ActivityMain.class).create(state).start().restoreInstanceState(state)
                .postCreate(state).resume().visible().get();
    }

    @Test
    public void lobbyCupButtonPlaysTheCupUnlockedByATrophy() {
        toLobby();
        // Trophy 1 on the bronze cup makes the lobby's cup button open the next cup, titled Silver
        // Cup.
        cupAtRound(0, 0).trophy = 1;
        click(R.id.cup);
        waitForScreen(FragmentCupLobby.class);
        assertEquals("Silver Cup", text(R.id.title));
    }

    @Test
    public void cupSavedAtHalfTimeIsRestoredByTheLobby() {
        toLobby();
        Tournament t = cupAtRound(0, 1);
        // Leaving the summary of a 1-0 first half saves the cup, which the test then waits for on
        // the server.
        summary(t, "FIRST HALF", 1, 0);
        String opponent = t.getPlayerMatch().teamB.team_id;
        idleUntil("the cup on the server", () -> cupsOnServer().tournaments != null && !cupsOnServer().tournaments.isEmpty());
        // Clearing the local list leaves the server as the only source, so the relaunched lobby
        // must rebuild the cup from it.
        app().tournaments.clear();
        launch();
        waitForScreen(FragmentLobby.class);
        idleUntil("the restored cup", () -> app().getTournamentByID("cup_bronze") != null);
        Tournament restored = app().getTournamentByID("cup_bronze");
        assertEquals(1, restored.getCurrentRound());
        assertEquals("Bronze Cup", restored.cup.cup_name);
        assertEquals("LIV", restored.getPlayerMatch().teamA.team_id);
        assertEquals(opponent, restored.getPlayerMatch().teamB.team_id);
        // The saved stage is secondHalf because the first-half summary moved the match on; the
        // round, teams, score, pack and all eight last-16 matches are kept too.
        assertEquals("secondHalf", restored.getPlayerMatch().stage);
        assertEquals(1, restored.getPlayerMatch().teamA_score);
        assertEquals("shop_id.qp_basics", restored.questionpack_id);
        assertEquals(8, restored.last16.size());
    }

    @Test
    public void coinsAndXpCarriedBeforeTheLobbyReachTheServerAndANewLevelQueuesItsDialog() {
        // Coins added before the lobby has loaded are held in carryCoinForward instead of in the
        // user.
        app().addCoins(70);
        assertEquals(70, app().carryCoinForward);
        toLobby();
        int coins = app().user.coins;
        // Setting the carry again before relaunching checks that the lobby adds it to the user's
        // coins and sets the carry back to zero.
        app().carryCoinForward = 70;
        launch();
        waitForScreen(FragmentLobby.class);
        idleUntil("the lobby's reply", () -> !inFlight(RequestLobby.class));    // its player would replace the XP added below
        idleUntil("the carried coins", () -> app().carryCoinForward == 0);
        assertEquals(coins + 70, app().user.coins);
        idleUntil("the coins on the server", () -> serverUser().coins == coins + 70);
        // The queue is emptied so that peek can only see a dialog queued by addXP.
        app().dialogQueue.clear();
        // Adding 600 XP puts the user on level 2, which queues a level-up dialog and sends the new
        // XP to the server.
        app().addXP(600);
        assertEquals(2, app().currentLevel.xp_level);
        assertTrue(app().dialogQueue.peek() instanceof FragmentDialogLevelUp);
        idleUntil("the xp on the server", () -> serverUser().xp == app().user.xp);
        // hasEnoughCoins passes while the amount added to the balance stays at zero or above: with
        // 500 coins, -500 passes and -501 fails.
        assertTrue(app().hasEnoughCoins(-app().user.coins));
        assertFalse(app().hasEnoughCoins(-(app().user.coins + 1)));
    }

    @Test
    public void lostMatchFinishesTheCupAndTheLobbyRestartsItKeepingTheTrophy() {
        toLobby();
        Tournament t = cupAtRound(0, 1);
        t.trophy = 1;
        // In the second half, a 0-2 summary ends the match as a loss.
        t.getPlayerMatch().stage = "secondHalf";
        summary(t, "SECOND HALF", 0, 2);
        long xp = app().user.xp;
        assertEquals(activity.getString(R.string.CUP_SUMMARY_SCREEN_BTN_RESTART), text(R.id.kickOff));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.replayMatchLayout).getVisibility());
        // Once the player is out, the rest of the cup is played out, so the final exists and has a
        // score.
        assertEquals(1, t.finals.size());
        assertTrue(t.finals.get(0).teamA_score != 0 || t.finals.get(0).teamB_score != 0);
        click(R.id.kickOff);
        waitForScreen(FragmentCupLobby.class);
        assertEquals(xp, xpOnServer());                       // no round XP for a lost match
        assertEquals(activity.getString(R.string.CUP_SUMMARY_SCREEN_BTN_RESTART), text(R.id.newMatch));
        // The current fragment is kept so that the wait can tell the new draw's cup lobby from the
        // old one.
        final Object before = top();
        click(R.id.newMatch);
        idleUntil("the new draw", () -> top() != before && top() instanceof FragmentCupLobby && top().getView() != null);
        Tournament fresh = app().getTournamentByID("cup_bronze");
        // The restarted cup keeps its trophy but drops the pack, and it holds only a fresh last
        // 16.
        assertEquals(1, fresh.trophy);
        assertNull(fresh.questionpack_id);
        assertEquals(8, fresh.last16.size());
        assertTrue(fresh.quarter.isEmpty());
    }

    @Test
    public void kickOffWithoutMatchBallsStaysAndLifelinesAreBoughtWithCoinsOnly() {
        toLobby();
        Tournament t = cupAtRound(0, 0);
        open(FragmentKickoffCup.class, args("tournamentID", t.cup_id));
        int coins = app().user.coins;
        int fifty = app().user.lifelines_50;
        // Buying the 50/50 lifeline takes 300 coins for three.
        click(R.id.power_fifty_fifty);
        tapDialog("Yes");
        idleUntil("the lifelines bought", () -> app().user.lifelines_50 == fifty + 3);
        assertEquals(coins - 300, app().user.coins);
        // With 100 coins the studio lifeline cannot be bought, and the no-coins toast shows.
        app().user.coins = 100;
        click(R.id.power_studio);
        tapDialog("Yes");
        assertEquals(activity.getString(R.string.ALERT_NO_COINS), ShadowToast.getTextOfLatestToast());
        // Without match balls, kick-off stays on this screen and queues or shows a tutorial
        // instead of starting the quiz.
        app().matchball.amount = 0;
        click(R.id.kickOff);
        idleUntil("the match ball animation", () -> !app().tutorialQueue.isEmpty() || app().isTutorialShowing);
        assertTrue(top() instanceof FragmentKickoffCup);
    }

    /** Kick-off and quiz go on without what is missing: a tutorial amount left out of the configuration, a pack gone from the server. */
    @Test
    public void kickOffWithoutATutorialAmountStartsAndAQuizWithoutItsQuestionsSaysSo() {
        toLobby();
        Tournament t = cupAtRound(0, 0);
        // This pack id is not on the server, so the quiz's questions cannot be loaded.
        t.questionpack_id = "shop_id.qp_withdrawn";
        app().user.lifelines_50 = app().user.lifelines_experts = app().user.lifelines_studio = 0;
        // Zero lifelines and a null tutorial amount check that kick-off opens without spending
        // coins and goes on despite the absent value.
        app().config.put("TUT_02_PRE_MATCH_LIFELINES_AMOUNT", null);
        int coins = app().user.coins;
        open(FragmentKickoffCup.class, args("tournamentID", t.cup_id));
        assertEquals(coins, app().user.coins);
        click(R.id.kickOff);
        waitForScreen(FragmentQuizCup.class);
        // The quiz still opens, then reports the failed load as Connection Error.
        idleUntil("the failure told", () -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void packTooDearAsksForCoinsAndOffersTheShop() {
        toLobby();
        // 100 coins is less than the 1,500 the fourth pack costs, so choosing it leads to the shop
        // and leaves the pack unset.
        app().user.coins = 100;
        cupAtRound(0, 0).questionpack_id = null;
        open(FragmentChooseQuestionPack.class, args("tournamentID", "cup_bronze"));
        idleUntil("the packs", () -> activity.findViewById(R.id.item_4) != null);
        click(R.id.item_4);
        tapDialog("1,500 Coins");
        tapDialog("Yes");
        waitForScreen(FragmentShop.class);
        assertNull(app().getTournamentByID("cup_bronze").questionpack_id);
    }

    @Test
    public void quittingTheQuizGoesBackToTheCupLobby() throws Exception {
        toLobby();
        Tournament t = cupAtRound(0, 0);
        GameInfo info = new GameInfo();
        info.roundName = "firstHalf";
        Bundle b = args("tournamentID", t.cup_id);
        b.putParcelable("gameInfo", info);
        open(FragmentQuizCup.class, b);
        // Opening the quiz marks the app as in a game; quitting must clear it.
        assertTrue(app().isInGame);
        // quit while the questions' answer waits on the main looper: it lands after the round was quit
        idleUntil("the questions asked for", () -> inFlight(RequestQuestions.class));
        // Thread.sleep waits in real time, which looper idling does not, giving the request time
        // to answer before the back press.
        Thread.sleep(500);
        activity.onBackPressed();
        tapDialog("Yes");
        waitForScreen(FragmentCupLobby.class);
        assertFalse(app().isInGame);
    }

    @Test
    public void fullTimeDrawBuysStraightToPenalties() {
        toLobby();
        Tournament t = cupAtRound(0, 0);
        t.getPlayerMatch().stage = "secondHalf";
        // At 2-2 after full time the summary offers a skip to penalties for 200 coins; taking it
        // sets the stage and opens the shoot-out.
        summary(t, "SECOND HALF", 2, 2);
        int coins = app().user.coins;
        click(R.id.skipToPenaltiesButton);
        tapDialog("200 Coins");
        waitForScreen(FragmentQuizPenalties.class);
        assertEquals(coins - 200, app().user.coins);
        assertEquals("penalties", t.getPlayerMatch().stage);
    }

    @Test
    public void shootOutLostToACupThatNeverMissesLosesTheMatch() {
        shootOutAgainstACupThatNeverMisses();
        // Three goals from five kicks lose to a cup that scores all five, and the summary then
        // offers a restart.
        for (boolean right : new boolean[]{true, true, true, false, false})
            penalty(right);
        waitForScreen(FragmentSummaryCup.class);
        assertEquals(activity.getString(R.string.CUP_SUMMARY_SCREEN_BTN_RESTART), text(R.id.kickOff));
    }

    /** From the lobby into a first-round shoot-out against a cup that never misses, its first kick shown. */
    private FragmentQuizPenalties shootOutAgainstACupThatNeverMisses() {
        toLobby();
        Tournament t = cupAtRound(0, 1);
        // A weighting of 100 makes the cup score every kick.
        t.cup.cup_penalty_weighting = 100;
        t.getPlayerMatch().stage = "penalties";
        GameInfo info = new GameInfo();
        info.leftName = t.getPlayerMatch().teamA.team_name;
        info.rightName = t.getPlayerMatch().teamB.team_name;
        Bundle b = args("tournamentID", t.cup_id);
        b.putParcelable("gameInfo", info);
        FragmentQuizPenalties quiz = open(FragmentQuizPenalties.class, b);
        // The first kick is on screen once an answer marked correct exists.
        idleUntil("the first kick", () -> answers().stream().anyMatch(a -> a.isCorrect()));
        return quiz;
    }

    /**
     * True when the state dot inside view kick, such as R.id.missed_dot inside R.id.playerOne, is
     * visible.
     */
    private boolean dot(int kick, int state) {
        return activity.findViewById(kick).findViewById(state).getVisibility() == View.VISIBLE;
    }

    /** Each kick counts once, whether tapped twice or run out of time; leaving during the finish slide just leaves. */
    @Test
    @Config(qualifiers = "h800dp")                            // the answers on screen, under a long question too
    public void shootOutCountsEachKickOnceAndTheFinishCanBeLeft() {
        FragmentQuizPenalties quiz = shootOutAgainstACupThatNeverMisses();
        // A second tap on the right answer 210 ms after the first, before the next kick, must not
        // add a second goal.
        tap(true);
        pause(210);
        tapAt(answers().stream().filter(AnswerView::isCorrect).findFirst().get()); // again, before the next kick
        assertEquals(1, quiz.leftScore);
        // Four more right kicks make 5 of 5; the cup never misses, so it is level too, and a sixth
        // kick follows.
        for (int kick = 1; kick < 5; kick++)
            penalty(true);
        assertEquals(5, quiz.leftScore);
        // Letting the sixth kick's clock run out marks that kick missed.
        idleUntil("the sixth kick's clock to run out", () -> dot(R.id.playerOne, R.id.missed_dot));
        assertTrue("sudden death starts a new row", dot(R.id.playerTwo, R.id.empty_dot));
        quitAfterTheFinishSlide();
        assertTrue(top() instanceof FragmentCupLobby);
    }

    @Test
    public void winningTheLastCupShowsItsWonDialog() {
        toLobby();
        // In the last cup's final, a 1-0 second half wins it: the won-cup dialog names the Gold
        // Cup, and its tournament is kept.
        Tournament t = cupAtRound(2, 3);
        t.getPlayerMatch().stage = "secondHalf";
        summary(t, "SECOND HALF", 1, 0);
        waitForScreen(FragmentDialogWonCup.class);
        assertEquals("Gold Cup", text(R.id.cup_name));
        assertNotNull(app().getTournamentByID("cup_gold"));
    }
}
