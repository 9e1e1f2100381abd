package com.cysalor.sssq.cup;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysalor.sssq.AppTest;
import com.cysalor.sssq.R;
import com.cysalor.sssq.customui.AnswerView;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.fragments.quiz.FragmentQuizPenalties;
import com.cysalor.sssq.fragments.summary.FragmentSummaryCup;
import com.cysalor.sssq.models.PostUser;
import com.cysalor.sssq.models.Summary;
import com.cysalor.sssq.models.Tournament;
import com.cysalor.sssq.models.WSGetUser;
import com.cysalor.sssq.models.WSTournament;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.Api;
import com.cysalor.sssq.webservice.RequestCupsPlayed;
import com.cysalor.sssq.webservice.RequestGetUserPrivate;
import com.cysalor.sssq.webservice.RequestPostPurchase;
import com.cysalor.sssq.webservice.RequestPostUser;
import com.android.volley.RequestQueue;
import com.redwind.rwvolley.toolbox.RWVolley;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the cup tests: a fresh player in the lobby, a cup at a given round, dialogs and answers. */
public abstract class CupBase extends AppTest {
    /** Registers a new player supporting LIV, logs in, switches tutorials off (a settings switch) and waits for the loaded lobby. */
    protected WSUser toLobby() {
        WSUser user = login(register("Cup").email, "password1");
        // The key joins "tutorials" and the player id, for example tutorials57. commit() writes it
        // before launch, so the lobby reads it off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorials" + user.player_id, false).commit();
        launchToLobby();
        // The game-play items being loaded is taken as the sign that the lobby has finished
        // loading.
        idleUntil("the game-play items", () -> app().shop_game_play != null);
        return user;
    }

    /** The cup at the index of app().cups, drawn by the program and played (won 2-1) up to the round given. */
    protected Tournament cupAtRound(int cupIndex, int round) {
        Tournament t = new Tournament();
        t.cup = app().cups.get(cupIndex);
        t.cup_id = t.cup.cup_id;
        // The cup is added to the app's tournaments before the draw.
        app().tournaments.add(t);
        t.createNewGame(app());
        // Set after createNewGame, so this pack replaces any pack the draw chose.
        t.questionpack_id = "shop_id.qp_basics";
        // Each pass ends the player's match in the second half at 2-1 and advances one round. If
        // round is not above the current round, nothing is played.
        while (t.currentRound < round) {
            t.getPlayerMatch().stage = "secondHalf";
            t.getPlayerMatch().teamA_score = 2;
            t.getPlayerMatch().teamB_score = 1;
            t.advanceRound();
        }
        return t;
    }

    protected <F extends Fragment> F open(Class<F> screen, Bundle args) {
        activity.pushNextFragment(screen, args, true);
        waitForScreen(screen);
        // waitForScreen has made the screen top, so this cast matches.
        return screen.cast(top());
    }

    protected static Bundle args(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    /** The summary a cup quiz hands over at the end of a period (the match score already stored, as the quiz does). */
    protected FragmentSummaryCup summary(Tournament t, String roundName, int left, int right) {
        // The score goes on the match before the summary opens, as the quiz leaves it.
        t.getPlayerMatch().teamA_score = left;
        t.getPlayerMatch().teamB_score = right;
        Summary s = new Summary();
        s.leftName = t.getPlayerMatch().teamA.team_name;
        s.rightName = t.getPlayerMatch().teamB.team_name;
        s.leftGoals = left;
        s.rightGoals = right;
        s.tournamentID = t.cup_id;
        s.questionPackID = t.questionpack_id;
        s.roundName = roundName;
        Bundle b = new Bundle();
        b.putParcelable("summary", s);
        b.putBoolean("game", true);
        FragmentSummaryCup summary = open(FragmentSummaryCup.class, b);
        // Kick off becoming clickable is taken as the sign that the summary is ready.
        idleUntil("kick off to become clickable", () -> activity.findViewById(R.id.kickOff).isClickable());
        return summary;
    }

    protected List<AnswerView> answers() {
        List<AnswerView> list = new ArrayList<>();
        // The answers are listed in layout order, answer1 to answer4.
        for (int id : new int[]{R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4})
            list.add((AnswerView) top().getView().findViewById(id));
        return list;
    }

    /** The question's answers are live: all clickable and the right one shown (the layout's empty answers are not). */
    protected boolean answersReady() {
        boolean shown = false;
        for (AnswerView a : answers()) {
            if (!a.isClickable())
                return false;
            // One unclickable answer fails the check at once; a visible correct answer is also
            // needed.
            shown |= a.getVisibility() == View.VISIBLE && a.isCorrect();
        }
        return shown;
    }

    /** Waits for the next question's answers and taps the right or a wrong one (the quiz ignores taps 200 ms apart). */
    protected void answer(boolean right) {
        idleUntil("a question's answers", this::answersReady);
        // 210 ms clears the quiz's 200 ms gap between taps.
        pause(210);
        tap(right);
    }

    /**
     * Takes one penalty: taps the right or a wrong answer, then draws the kick and the next question, or, once the
     * shoot-out is over (the quiz drops its clock), the finish up to the summary without tapping again.
     */
    protected void penalty(boolean right) {
        pause(210);
        tap(right);
        drawFrames(2500);
        // Allows up to five more seconds while the quiz is still on penalties with no clock.
        for (int i = 0; i < 5 && top() instanceof FragmentQuizPenalties && ((FragmentQuizPenalties) top()).circleTimer == null; i++)
            drawFrames(1000);
    }

    protected void tap(boolean right) {
        // The first visible answer that matches wins; with false, any visible wrong answer does.
        for (AnswerView a : answers())
            if (a.isCorrect() == right && a.getVisibility() == View.VISIBLE) {
                a.performClick();
                return;
            }
        fail("no " + right + " answer on " + top());
    }

    protected static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The sleep has already cleared the interrupt flag; the interrupt is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** The player as the server keeps it, read with the app's own request. */
    protected WSUser serverUser() {
        final WSGetUser[] got = new WSGetUser[1];
        queue().add(new RequestGetUserPrivate(error -> fail("player: " + error), response -> got[0] = response,
                UserSettings.getToken(RuntimeEnvironment.getApplication())));
        idleUntil("the player from the server", () -> got[0] != null);
        return got[0].secret;
    }

    /** The cups the server keeps for the player, read with the app's own request. */
    protected WSTournament cupsOnServer() {
        final WSTournament[] got = new WSTournament[1];
        queue().add(new RequestCupsPlayed(error -> fail("cups: " + error), response -> got[0] = response,
                UserSettings.getDeviceID(RuntimeEnvironment.getApplication()), UserSettings.getToken(RuntimeEnvironment.getApplication())));
        idleUntil("the cups from the server", () -> got[0] != null);
        return got[0];
    }

    /** The player's XP on the server once the app's updates have landed (a screen's reload may replace the local player). */
    protected long xpOnServer() {
        // Waits until no purchase request is in flight, so the XP read from the server includes
        // them.
        idleUntil("the XP updates", () -> !inFlight(RequestPostPurchase.class));
        return serverUser().xp;
    }

    private static RequestQueue queue() {
        return RWVolley.getRequestQueueFromApplication(RuntimeEnvironment.getApplication());
    }

}
