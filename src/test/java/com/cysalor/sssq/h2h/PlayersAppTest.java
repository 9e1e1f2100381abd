package com.cysalor.sssq.h2h;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.cysalor.sssq.AppTest;
import com.cysalor.sssq.customui.dialog.SkySportsDialog;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.MatchTurn;
import com.cysalor.sssq.models.QuestionPack;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.webservice.RequestNewGame;
import com.cysalor.sssq.webservice.RequestPostUser;
import com.cysalor.sssq.webservice.RequestUpdateGame;
import com.google.gson.JsonObject;
import com.redwind.rwvolley.toolbox.RWVolley;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.time.Duration;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Fresh players registered on the game server stand-in, and the opponent's side played through the app's own requests. */
public abstract class PlayersAppTest extends AppTest {

    /** Registers a player and signs the app in as them, with the tutorials switched off. */
    protected WSUser registerInApp(String name) {
        WSUser user = register(name);
        login(user.email, "password1");
        // The key carries the player id, so only this player's tutorials are turned off. commit()
        // writes synchronously, so the setting is in place before the next step launches anything.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorials" + user.player_id, false).commit();
        return user;
    }

    /**
     * The body names only the opponent, by _id. The token decides who sends the request.
     */
    protected Match newMatch(WSUser from, String opponentId) {
        JsonObject body = new JsonObject();
        JsonObject p2 = new JsonObject();
        p2.addProperty("_id", opponentId);
        body.add("player_2", p2);
        // Builds a RequestNewGame through call and returns the Match it yields.
        return call((e, l) -> new RequestNewGame(e, l, body, "device", from.token));
    }

    /** Sends the match as the given player sees it (PUT GAME/<id>), as the app's turn flow does. */
    protected Match update(WSUser who, Match match) {
        return call((e, l) -> new RequestUpdateGame(e, l, match.toJsonElement(), "device", who.token, match._id));
    }

    /**
     * A turn whose pack carries only an id and a name; nothing else is filled in.
     */
    protected static MatchTurn turn(String pack, String name) {
        MatchTurn t = new MatchTurn();
        t.pack = new QuestionPack();
        t.pack._id = pack;
        t.pack.name = name;
        return t;
    }

    /** One half played by one player, sent as the app's quiz sends it: their score and the state their half leads to. */
    protected Match playHalf(WSUser who, Match m, int score, String state) {
        // Only the first half sets turn_1. Later halves keep the pack already chosen.
        if (m.turn_1 == null)
            m.turn_1 = turn("shop_id.qp_basics", "Football Basics");
        (m.player_1.user._id.equals(who.player_id) ? m.player_1 : m.player_2).score = score;
        m.state = state;
        return update(who, m);
    }

    /** A whole match between two players through GAME updates; with rewarded both have claimed their rewards. */
    protected Match playWholeMatch(WSUser p1, WSUser p2, int goals1, int goals2, boolean rewarded) {
        // Integer halves at the break: goals1 = 3 gives 1 after the first half and 3 at the end.
        // Player 2 opens the second half, so the states run T1_P1, T1_P2, T2_P2, T2_P1.
        Match m = playHalf(p1, newMatch(p1, p2.player_id), goals1 / 2, "T1_P1");
        m = playHalf(p2, m, goals2 / 2, "T1_P2");
        m.turn_2 = turn("shop_id.qp_premier_league", "Premier League");
        m = playHalf(p2, m, goals2, "T2_P2");
        // Each flag is set before the update that carries it. Player 2's flag is set after their
        // last half, so it needs one more update sent as p2.
        m.player_1.matchRewards.rewarded = rewarded;
        m = playHalf(p1, m, goals1, "T2_P1");
        m.player_2.matchRewards.rewarded = rewarded;
        return rewarded ? update(p2, m) : m;
    }

    /** Leaves the match as if its last move were the given hours old (the stand-in keeps the matches in memory). */
    @SuppressWarnings("unchecked")
    protected void ageMatch(String id, int hours) throws Exception {
        // Reads the private field "matches" by name, so renaming it in GameServer fails here at
        // run time. The age is in long arithmetic: 48 hours is 172,800,000 ms.
        Field f = GameServer.class.getDeclaredField("matches");
        f.setAccessible(true);
        ((Map<String, JsonObject>) f.get(server)).get(id).addProperty("last_updated", System.currentTimeMillis() - hours * 3600000L);
    }

    /** Like idleUntil, in half-second steps of the main looper's clock, for a whole half of a quiz (45 s of its time). */
    protected void runUntil(String what, BooleanSupplier condition) {
        // Wall-clock limit of 120 s, however far the looper's clock has moved.
        long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("Timed out waiting for " + what + " on " + top());
            // 45 s of quiz time takes 90 passes of 500 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                // Gives real time to work off the main looper, since the loop is bounded by the
                // wall clock and not by the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked failure.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The screen, once it has been laid out and drawn (its pagers fill their pages then), as a player would see it. */
    @Override
    protected void waitForScreen(Class<? extends Fragment> screen) {
        super.waitForScreen(screen);
        // Lets frames run. The screen is checked again afterwards so it is still on top once
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        super.waitForScreen(screen);
    }

    protected SkySportsDialog dialog() {
        // Null when no dialog has been shown. Throws ClassCastException when the latest dialog is
        // another kind.
        return (SkySportsDialog) ShadowDialog.getLatestDialog();
    }

    protected String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    protected void clickDialog(int id) {
        // performClick returns false when no click listener is set, so a button that does nothing
        // fails here.
        assertTrue(dialog().findViewById(id).performClick());
    }
}
