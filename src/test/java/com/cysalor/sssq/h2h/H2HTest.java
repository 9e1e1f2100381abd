/*
 * Drives the head-to-head match flow under Robolectric. Each test registers players with the
 * inherited helpers and shapes a match on the game server by sending updates as one side or the
 * other. It then launches the app to the lobby and taps through the match list, pack chooser,
 * kick-off, quiz and summary screens. The private helpers read the lobby's ListView and its
 * AdapterMatchList, so a test can find a match's row by id and click it as a tap would. Assertions
 * check the screens and also the match as the server returns it through RequestPlayingGames, so
 * the state strings, scores and reward flags the app sent are checked directly.
 */
package com.cysalor.sssq.h2h;

import android.view.View;
import android.widget.ListView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.adapters.AdapterMatchList;
import com.cysalor.sssq.fragments.kickoff.FragmentKickoffMultiplayer;
import com.cysalor.sssq.fragments.multiplayer.FragmentMultiplayerLobby;
import com.cysalor.sssq.fragments.multiplayer.FragmentSelectPrevious;
import com.cysalor.sssq.fragments.question_packs.FragmentChooseQuestionPack;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.WSMatch;
import com.cysalor.sssq.models.WSUser;

import android.widget.TextView;

import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.multiplayer.FragmentCreateMultiplayerGame;
import com.cysalor.sssq.fragments.quiz.FragmentQuizMultiplayer;
import com.cysalor.sssq.fragments.shop.FragmentShop;
import com.cysalor.sssq.fragments.summary.FragmentSummaryMultiplayer;
import com.cysalor.sssq.webservice.RequestPlayingGames;
import com.cysalor.sssq.webservice.RequestPostPurchase;
import com.cysalor.sssq.webservice.RequestQuestionPackContents;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class H2HTest extends PlayersAppTest {


    /**
     * Looks the list up in the current activity on every call, so after any navigation it returns
     * whichever match list is now on screen; the cast fails if that id is not a ListView.
     */
    private ListView matchList() {
        return (ListView) activity.findViewById(R.id.listView);
    }

    /**
     * Builds a fresh row view from the adapter and hands it to performItemClick, so the list's
     * item-click listener runs as it would for a tap even if the row was never laid out; the
     * position doubles as the row id.
     */
    private void clickRow(int position) {
        ListView list = matchList();
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
    }

    /**
     * Scans the adapter in order and returns the first position whose item has this _id. Rows must
     * be found by id because the app orders the list by turn, not by creation. Throwing instead of
     * returning -1 makes a missing match fail the test at once.
     */
    private int rowOf(String matchId) {
        AdapterMatchList a = (AdapterMatchList) matchList().getAdapter();
        for (int i = 0; i < a.getCount(); i++)
            if (a.getItem(i)._id.equals(matchId))
                return i;
        throw new AssertionError("match " + matchId + " not listed");
    }

    /**
     * There is one match for each lobby case: one still waiting for my first pack, one where the
     * opponent has played and it is my half, and one where it is the opponent's turn, pushed 25
     * hours into the past by ageMatch so its row offers a nudge.
     */
    @Test
    public void j27_lobbyListsMatchesByTurnNudgesAndOpens() throws Exception {
        WSUser me = registerInApp("Ann");
        WSUser ben = register("Ben"), cat = register("Cat");
        Match mine = newMatch(me, ben.player_id);                       // I pick the first pack
        Match theirs = playHalf(ben, newMatch(ben, me.player_id), 2, "T1_P1"); // Ben played, my half
        Match waiting = playHalf(me, newMatch(me, cat.player_id), 1, "T1_P1"); // Cat's turn, a day old
        ageMatch(waiting._id, 25);

        launchToLobby();
        click(R.id.friendly);
        waitForScreen(FragmentMultiplayerLobby.class);
        // Rows are read by index below, so the test first waits until all three matches have
        // arrived.
        idleUntil("the match list", () -> matchList().getAdapter().getCount() == 3);
        AdapterMatchList a = (AdapterMatchList) matchList().getAdapter();
        // Type 2 is the value sides() gives to the player who is waiting on the other. Index 2 is
        // the last of the three rows, so the match waiting on the opponent sorts after both of
        // mine.
        assertEquals("your turn first, then theirs", 2, a.getItem(2).type);
        assertEquals(waiting._id, a.getItem(2)._id);
        assertEquals("the row's button says what it does", activity.getString(R.string.BTN_NUDGE),
                ((TextView) a.getView(2, null, matchList()).findViewById(R.id.play)).getText().toString());

        // A tap on a waiting row nudges instead of opening the match; the toast text is checked
        // exactly.
        clickRow(rowOf(waiting._id));
        idleUntil("the nudge", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Cat T. has been nudged.", ShadowToast.getTextOfLatestToast());

        // With no pack picked yet, the row opens the pack chooser. Going back rebuilds the lobby,
        // so the test waits for three rows again before rowOf runs.
        clickRow(rowOf(mine._id));
        waitForScreen(FragmentChooseQuestionPack.class);
        activity.onBackPressed();
        waitForScreen(FragmentMultiplayerLobby.class);
        idleUntil("the match list", () -> matchList().getAdapter().getCount() == 3);
        // A match the opponent has already played opens kick-off directly, and the fragment
        // receives the match as its "match" argument.
        clickRow(rowOf(theirs._id));
        waitForScreen(FragmentKickoffMultiplayer.class);
        assertTrue(((FragmentKickoffMultiplayer) top()).getArguments().getParcelable("match") != null);
    }

    /**
     * Fetches the player's match list from the server, waiting through call, and returns the match
     * with this id. It throws if the id is absent, so callers never read fields of null.
     */
    private Match listed(WSUser who, String id) {
        WSMatch all = call((e, l) -> new RequestPlayingGames(who.player_id, e, l, "device", who.token));
        for (Match m : all.matches)
            if (m._id.equals(id))
                return m;
        throw new AssertionError("match " + id + " not listed");
    }

    /**
     * Only waits for at least one row, so rowOf fails if the wanted match has not loaded by then.
     */
    private void openMatchFromList(String id) {
        click(R.id.friendly);
        waitForScreen(FragmentMultiplayerLobby.class);
        idleUntil("the match list", () -> matchList().getAdapter().getCount() > 0);
        clickRow(rowOf(id));
    }

    /**
     * Player one picks the free pack and plays the first half. The opponent's score shows "?", one
     * match ball is spent, and the server keeps state T1_P1 with the pack and questions on turn_1.
     */
    @Test
    public void j32_playerOnePlaysTheFirstHalf() {
        WSUser me = registerInApp("Max");
        Match m = newMatch(me, register("Ned").player_id);
        launchToLobby();
        // The balance is read after the lobby loads and before the match opens, so the difference
        // counts only this kick-off.
        int balls = app().matchball.amount;
        openMatchFromList(m._id);
        waitForScreen(FragmentChooseQuestionPack.class);
        click(R.id.item_1);                                   // Football Basics, free
        waitForScreen(FragmentKickoffMultiplayer.class);
        click(R.id.kickOff);
        waitForScreen(FragmentQuizMultiplayer.class);
        assertEquals("?", ((TextView) activity.findViewById(R.id.right_score)).getText().toString());
        // runUntil moves the looper clock in half-second steps so the timed half can run out; the
        // non-null view check waits for the summary to be built, not just pushed.
        runUntil("the end of the half", () -> top() instanceof FragmentSummaryMultiplayer && top().getView() != null);
        assertTrue(activity.findViewById(R.id.waitingForPlayerTwo).isShown());
        assertEquals(balls - 1, app().matchball.amount);
        Match sent = listed(me, m._id);
        assertEquals("T1_P1", sent.state);
        assertEquals("shop_id.qp_basics", sent.turn_1.pack._id);
        assertFalse(sent.turn_1.questions.isEmpty());
    }

    @Test
    public void j33_finishedMatchShowsTheResultAndClaimsTheRewardsOnce() {
        WSUser me = registerInApp("Ola");
        WSUser pat = register("Pat");
        Match m = playWholeMatch(pat, me, 1, 3, false);
        launchToLobby();
        // Coins are captured before the match opens so the single +100 can be checked before and
        // after the summary is rebuilt.
        int coins = app().user.coins;
        openMatchFromList(m._id);
        waitForScreen(FragmentQuizMultiplayer.class);
        runUntil("the full-time summary", () -> top() instanceof FragmentSummaryMultiplayer && top().getView() != null);
        assertEquals(activity.getString(R.string.SUMMARY_SCREEN_LBL_FULL_TIME_SUMMARY), ((TextView) activity.findViewById(R.id.round)).getText().toString());
        assertEquals("+100", ((TextView) activity.findViewById(R.id.total_coin)).getText().toString()); // match won
        assertEquals(coins + 100, app().user.coins);
        // Waits until player two's rewarded flag is set on the server, so the rebuilt summary
        // finds the reward already claimed.
        idleUntil("the claim on the server", () -> listed(me, m._id).player_2.matchRewards.rewarded);
        click(R.id.coin_view);                                // to the shop and back: the summary is made again
        waitForScreen(FragmentShop.class);
        activity.onBackPressed();
        waitForScreen(FragmentSummaryMultiplayer.class);
        // The rebuilt summary still shows +100, but the balance stays at coins + 100, so the
        // reward is credited once.
        assertEquals("+100", ((TextView) activity.findViewById(R.id.total_coin)).getText().toString());
        assertEquals(coins + 100, app().user.coins);

        // runUntil advances the clock until the button becomes clickable; tapping it returns to
        // the lobby with didwin set.
        runUntil("the kick-off button", () -> activity.findViewById(R.id.kickOff).isClickable());
        click(R.id.kickOff);
        waitForScreen(FragmentMultiplayerLobby.class);
        assertTrue(top().getArguments().getBoolean("didwin"));
        idleUntil("the match list", () -> matchList().getAdapter().getCount() > 0);
        // The finished match now lists as type 3, and its row opens the summary directly instead
        // of the quiz.
        assertEquals("now a result", 3, ((AdapterMatchList) matchList().getAdapter()).getItem(rowOf(m._id)).type);
        clickRow(rowOf(m._id));
        waitForScreen(FragmentSummaryMultiplayer.class);
        assertEquals("+100", ((TextView) activity.findViewById(R.id.total_coin)).getText().toString());
    }

    @Test
    public void leavingTheFinishSlideOfAFinishedMatchGoesBackToTheLobby() {
        WSUser me = registerInApp("Fin");
        Match m = playWholeMatch(register("Gil"), me, 1, 2, false);
        launchToLobby();
        openMatchFromList(m._id);
        waitForScreen(FragmentQuizMultiplayer.class);
        quitAfterTheFinishSlide();
        assertTrue(top() instanceof FragmentMultiplayerLobby);
    }

    @Test
    public void playerTwosSecondHalfKeepsPlayerOnesUnplayedHalfHidden() {
        WSUser me = registerInApp("Hal");
        WSUser ike = register("Ike");
        Match m = playHalf(ike, newMatch(ike, me.player_id), 2, "T1_P1");
        m = playHalf(me, m, 1, "T1_P2");
        launchToLobby();
        openMatchFromList(m._id);
        waitForScreen(FragmentKickoffMultiplayer.class);
        click(R.id.kickOff);
        waitForScreen(FragmentQuizMultiplayer.class);
        runUntil("the end of my second half", () -> top() instanceof FragmentSummaryMultiplayer && top().getView() != null);
        assertEquals("T2_P2", listed(me, m._id).state);
        assertEquals("1 - ?", ((TextView) activity.findViewById(R.id.score)).getText().toString());
    }

    @Test
    public void halfTimeAfterTheOpponentPlayedFirstPaysNoMatchReward() {
        WSUser me = registerInApp("Uma");
        WSUser vic = register("Vic");
        Match m = newMatch(me, vic.player_id);
        m.turn_1 = turn("shop_id.qp_basics", "Football Basics");
        m.turn_1.questions = call((e, l) -> new RequestQuestionPackContents(e, l, "device", me.token, "shop_id.qp_basics", 50));
        m.state = "T1_PACK";
        m = playHalf(vic, update(me, m), 0, "T1_P2");            // Vic played the first half first
        launchToLobby();
        int coins = app().user.coins;
        openMatchFromList(m._id);
        waitForScreen(FragmentKickoffMultiplayer.class);
        click(R.id.kickOff);
        waitForScreen(FragmentQuizMultiplayer.class);
        runUntil("half time", () -> top() instanceof FragmentSummaryMultiplayer && top().getView() != null);
        Match sent = listed(me, m._id);
        assertEquals("T1_P1_P2", sent.state);
        assertFalse(sent.player_1.matchRewards.rewarded);
        assertEquals(coins, app().user.coins);
    }

    /**
     * For each side in turn, this points the app's user at that player and lets the match work out
     * its type for them, giving "type[c]/type", where c marks typeChoose == 1. For example, a new
     * match gives "0c/2": player one is type 0 and must choose, and player two is type 2. It
     * overwrites app().user.player_id and m.type and leaves the user set to player two.
     */
    private String sides(Match m, WSUser p1, WSUser p2) {
        StringBuilder b = new StringBuilder();
        for (WSUser who : new WSUser[]{p1, p2}) {
            app().user.player_id = who.player_id;
            m.setTypeForModelling(app());
            b.append(m.type).append(m.typeChoose == 1 ? "c" : "").append(who == p1 ? "/" : "");
        }
        return b.toString();
    }

    @Test
    public void matchStatesTellEachSideWhoseTurnItIsAndTheServerMergesBothHalves() {
        WSUser p1 = register("Quin"), p2 = register("Roy");
        Match m = newMatch(p1, p2.player_id);
        assertEquals("0c/2", sides(m, p1, p2));
        m.turn_1 = turn("shop_id.qp_basics", "Football Basics");
        m.state = "T1_PACK";
        m = update(p1, m);
        assertEquals("T1_PACK 0/2", m.state + " " + sides(m, p1, p2));
        m = playHalf(p1, m, 2, "T1_P1");
        assertEquals("T1_P1 2/0", m.state + " " + sides(m, p1, p2));
        m = playHalf(p2, m, 1, "T1_P2");
        assertEquals("T1_P1_P2 2/0", m.state + " " + sides(m, p1, p2));
        // The merged state T1_P1_P2 counts as the second half, not the first.
        assertTrue(m.isSecondHalf() && !m.isFirstHalf());
        app().user.player_id = p2.player_id;
        // Seen from player two, who scored 1 against player one's 2.
        assertEquals("1-2", m.getMyGoals(app()) + "-" + m.getTheirGoals(app()));
        m.turn_2 = turn("shop_id.qp_premier_league", "Premier League");
        m.state = "T2_PACK";
        m = update(p2, m);
        assertEquals("T2_PACK 2/0", m.state + " " + sides(m, p1, p2));
        m = playHalf(p2, m, 3, "T2_P2");
        assertEquals("T2_P2 0/2", m.state + " " + sides(m, p1, p2));
        m = playHalf(p1, m, 2, "T2_P1");
        // Once player one plays the last half the server reports END, and neither side has
        // anything to do.
        assertEquals("END 0/0", m.state + " " + sides(m, p1, p2));
        assertTrue(m.ended);
        app().user.player_id = p1.player_id;
        assertEquals("2-3", m.getMyGoals(app()) + "-" + m.getTheirGoals(app()));
        m.player_1.matchRewards.rewarded = true;
        // After player one's rewarded flag is sent, their type becomes 3 while player two stays 0,
        // because player two's flag is still unset.
        assertEquals("END 3/0", m.state + " " + sides(update(p1, m), p1, p2));
    }

    @Test
    public void outOfMatchBalls_noNewChallengeAndNoKickOffUntilTheShop() {
        WSUser me = registerInApp("Sid");
        Match m = newMatch(me, register("Tom").player_id);
        JsonObject spend = new JsonObject();
        spend.addProperty("id", SkySportsApp.ITEM_MATCHBALL);
        spend.addProperty("coin_value", 0);
        spend.addProperty("amount", -100);
        this.<WSUser>call((e, l) -> new RequestPostPurchase(e, l, spend, "device", me.token));
        openChallengeMenu();
        // The app reads the spent balance once the challenge menu has opened.
        assertEquals(0, app().matchball.amount);
        click(R.id.random);
        assertEquals(activity.getString(R.string.app_out_of_matchballs), dialogText(R.id.dialog_content));
        clickDialog(R.id.dialog_negative_secondary);          // the tutorial's second button
        click(R.id.previous);                                 // the menu answers taps again
        waitForScreen(FragmentSelectPrevious.class);
        activity.onBackPressed();
        waitForScreen(FragmentCreateMultiplayerGame.class);
        activity.onBackPressed();
        waitForScreen(FragmentMultiplayerLobby.class);
        idleUntil("the match list", () -> matchList().getAdapter().getCount() > 0);
        // An existing match still opens and accepts a pack; only the kick-off is refused.
        clickRow(rowOf(m._id));
        waitForScreen(FragmentChooseQuestionPack.class);
        click(R.id.item_1);
        waitForScreen(FragmentKickoffMultiplayer.class);
        click(R.id.kickOff);
        idleUntil("the refusal", () -> dialog() != null && dialog().isShowing());
        assertEquals(activity.getString(R.string.app_out_of_matchballs), dialogText(R.id.dialog_content));
        // The positive button goes to the shop, opened on its match-ball section.
        clickDialog(R.id.dialog_positive_primary);
        waitForScreen(FragmentShop.class);
        assertEquals("matchballs", top().getArguments().getString("shoptype"));
    }
}
