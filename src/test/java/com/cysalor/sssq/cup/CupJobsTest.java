/*
 * JUnit tests under Robolectric play the cup feature through ActivityMain's screens. Most build a
 * fresh player in the lobby with toLobby and a tournament at a given round with cupAtRound. They
 * then open a screen and drive it with clicks, dialog taps and answers. Results are checked on the
 * local app model and on the server's copy, read through serverUser, cupsOnServer, xpOnServer and
 * savedCup. The server copy is polled because the app's requests finish asynchronously. Private
 * helpers at the end open a quiz screen with a GameInfo bundle, read the shown question by
 * reflection and compare answer texts.
 */
package com.cysalor.sssq.cup;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.customui.trophies.Trophy;
import com.cysalor.sssq.customui.trophies.TrophyShelf;
import com.cysalor.sssq.fragments.cup_lobby.FragmentCupLobby;
import com.cysalor.sssq.fragments.dialogs.FragmentDialogWonCup;
import com.cysalor.sssq.fragments.kickoff.FragmentKickoffCup;
import com.cysalor.sssq.fragments.question_packs.FragmentChooseQuestionPack;
import com.cysalor.sssq.fragments.quiz.FragmentQuiz;
import com.cysalor.sssq.fragments.quiz.FragmentQuizCup;
import com.cysalor.sssq.fragments.quiz.FragmentQuizCupExtraTime;
import com.cysalor.sssq.fragments.quiz.FragmentQuizPenalties;
import com.cysalor.sssq.fragments.shop.FragmentShop;
import com.cysalor.sssq.fragments.summary.FragmentSummaryCup;
import com.cysalor.sssq.fragments.trophies.FragmentTrophies;
import com.cysalor.sssq.helpers.InternalTournamentReceiver;
import com.cysalor.sssq.models.GameInfo;
import com.cysalor.sssq.models.Question;
import com.cysalor.sssq.models.Tournament;
import com.cysalor.sssq.models.WSTournament;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestQuestionsPlayed;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One test a cup job (J18-J26 of gaps/jobs.md), driving ActivityMain's screens against the game server stand-in. */
public class CupJobsTest extends CupBase {

    @Test
    public void j18_lobbyCupButtonDrawsTheFirstCupAndOpensItsLobby() {
        toLobby();
        click(R.id.cup);
        waitForScreen(FragmentCupLobby.class);
        // The cup button drew cup_bronze with 8 last-16 matches; the set of 16 distinct team ids
        // shows that no team was drawn twice.
        Tournament t = app().getTournamentByID("cup_bronze");
        assertEquals(8, t.last16.size());
        Set<String> teams = new HashSet<>();
        for (int i = 0; i < 8; i++) {
            teams.add(t.last16.get(i).teamA.team_id);
            teams.add(t.last16.get(i).teamB.team_id);
        }
        assertEquals(16, teams.size());
        // The player's match puts the player's team, LIV, on the left.
        assertEquals("LIV", t.getPlayerMatch().teamA.team_id);
        assertEquals("Bronze Cup", text(R.id.title));
        click(R.id.newMatch);
        waitForScreen(FragmentChooseQuestionPack.class);
    }

    @Test
    public void j19_choosingAPackBuysItWithCoinsAndGoesToKickOff() {
        toLobby();
        // Coins are added locally, and the test waits for the server to hold before + 1000, so the
        // purchase runs against a synced balance.
        int before = serverUser().coins;
        app().addCoins(1000);
        idleUntil("the coins on the server", () -> serverUser().coins == before + 1000);
        click(R.id.cup);
        waitForScreen(FragmentCupLobby.class);
        click(R.id.newMatch);
        waitForScreen(FragmentChooseQuestionPack.class);
        idleUntil("the packs", () -> activity.findViewById(R.id.item_3) != null);
        click(R.id.item_3);
        // The dialog's button is labelled with the price of pack item_3.
        tapDialog("1,000 Coins");
        waitForScreen(FragmentKickoffCup.class);
        assertEquals("shop_id.qp_world_cup", app().getTournamentByID("cup_bronze").questionpack_id);
        assertTrue(app().user.question_packs.contains("shop_id.qp_world_cup"));
        // Spending the 1000 coins brings the local balance back to the value read before.
        assertEquals(before, app().user.coins);
        assertEquals("World Cup", text(R.id.question_pack_name));
    }

    @Test
    public void j20_kickOffUsesAMatchBallAndStartsTheFirstHalf() {
        toLobby();
        // The tournament already has the basics pack, so newMatch goes straight to kick-off with
        // no pack choice.
        Tournament t = cupAtRound(0, 0);
        int balls = app().matchball.amount;
        int onServer = serverUser().matchball.amount;
        open(FragmentCupLobby.class, args("tournamentID", t.cup_id));
        click(R.id.newMatch);
        waitForScreen(FragmentKickoffCup.class);
        assertEquals(getString(R.string.SUMMARY_SCREEN_LBL_LAST16) + " - Kick Off", text(R.id.round));
        assertEquals("Football Basics", text(R.id.question_pack_name));
        click(R.id.kickOff);
        waitForScreen(FragmentQuizCup.class);
        // The match ball is taken locally at once, and the server's count is polled until it is
        // one less than before.
        assertEquals(balls - 1, app().matchball.amount);
        idleUntil("the match ball on the server", () -> serverUser().matchball.amount == onServer - 1);
    }

    @Test
    public void j21_firstHalfGoalAndFiftyFiftyEndAtHalfTime() {
        toLobby();
        Tournament t = cupAtRound(0, 0);
        quiz(FragmentQuizCup.class, t);
        idleUntil("a question's answers", () -> answersReady());
        // Fifty-fifty leaves exactly 2 of the 4 answers visible and the player's count at 2, which
        // the server's copy must also show at the end.
        click(R.id.power_fifty_fifty);
        int shown = 0;
        for (View a : answers())
            shown += a.getVisibility() == View.VISIBLE ? 1 : 0;
        assertEquals(2, shown);
        assertEquals(2, app().user.lifelines_50);
        // After a right answer the test waits for the half to end rather than forcing it; the
        // summary then shows Half Time, a goal for the left team and the stage moved to
        // secondHalf.
        answer(true);
        waitForScreen(FragmentSummaryCup.class);
        assertEquals(getString(R.string.SUMMARY_SCREEN_LBL_LAST16) + " - Half Time", text(R.id.round));
        assertEquals(1, t.getPlayerMatch().teamA_score);
        assertEquals("secondHalf", t.getPlayerMatch().stage);
        assertEquals(2, serverUser().lifelines_50);
    }

    /** A half asks for 50 questions, as many as a half answered quickly can ask, and its turn holds them all. */
    @Test
    public void j21_aHalfPlaysATurnOfTheFiftyQuestionsItAskedFor() {
        toLobby();
        quiz(FragmentQuizCup.class, cupAtRound(0, 0));
        // The turn field stays null until the half's questions arrive.
        idleUntil("the half's questions", () -> ((FragmentQuizCup) top()).turn != null);
        assertEquals(50, ((FragmentQuizCup) top()).turn.turn.size());
    }

    /** Legends holds one question of each picture kind; the player has played its text questions, so the pictures come first. */
    @Test
    public void j21_pictureQuestionsShowTheirPictureBeforeTheAnswersInAHalfAndInAShootOut() {
        toLobby();
        Tournament t = cupAtRound(0, 0);
        t.questionpack_id = "shop_id.qp_legends";
        // Marks as played every id from leg01 to leg50 except leg26 to leg28; i = 25 adds "leg25",
        // while i = 27 is skipped. So only those three remain unplayed.
        JsonArray played = new JsonArray();
        for (int i = 1; i <= 50; i++)
            if (i < 26 || i > 28)
                played.add(String.format("leg%02d", i));
        this.<List<Question>>call((e, l) -> new RequestQuestionsPlayed(e, l, "device", UserSettings.getToken(context()), played));
        // The same picture checks run in a half and then in a shoot-out, with the same tournament.
        for (Class<? extends FragmentQuiz> screen : Arrays.asList(FragmentQuizCup.class, FragmentQuizPenalties.class)) {
            quiz(screen, t);
            Set<String> kinds = new HashSet<>();
            // Loops until three distinct question_type values have been seen.
            while (kinds.size() < 3) {
                // On later passes the test waits for a different question object than the last
                // one, so it never rechecks a question already answered.
                Question before = kinds.isEmpty() ? null : shownQuestion();
                idleUntil("a picture question's answers", () -> shownQuestion() != before && rightAnswerShown());
                Question q = shownQuestion();
                kinds.add(q.question_type);
                ImageView picture = (ImageView) activity.findViewById(R.id.question_image);
                ImageView blurred = (ImageView) activity.findViewById(R.id.blur_image);
                Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
                assertEquals(View.VISIBLE, picture.getVisibility());
                // Image-swap questions are expected to show a bitmap 32 wide, others one 64 wide.
                assertEquals(q.isImageSwapQuestion() ? 32 : 64, shown.getWidth());
                if (q.isBlurQuestion()) {
                    assertEquals(View.VISIBLE, blurred.getVisibility());
                    assertEquals(64, ((BitmapDrawable) blurred.getDrawable()).getBitmap().getWidth());
                    // Blur questions also show an overlay 64 wide whose alpha animation has
                    // already started.
                    assertTrue(blurred.getAnimation() instanceof AlphaAnimation && blurred.getAnimation().hasStarted());
                }
                pause(210);
                tap(screen == FragmentQuizPenalties.class);   // a wrong answer keeps the half going, a goal the shoot-out
                // An image-swap question replaces its bitmap object after the tap.
                if (q.isImageSwapQuestion())
                    assertNotSame(shown, ((BitmapDrawable) picture.getDrawable()).getBitmap());
            }
            // Backing out and confirming quits the quiz to the cup lobby.
            activity.onBackPressed();
            tapDialog("Yes");
            waitForScreen(FragmentCupLobby.class);
            long later = SystemClock.uptimeMillis() + 60000;   // the quit round's clock and next steps are let go
            idleUntil("a minute after the quit", () -> SystemClock.uptimeMillis() > later);
            // The lobby is still on top a minute after the quit, so nothing left over from the
            // quiz pushed another screen.
            assertTrue(top() instanceof FragmentCupLobby);
            // The second pass opens the shoot-out; quiz() passes this stage as the round name.
            t.getPlayerMatch().stage = "penalties";
        }
    }

    private Question shownQuestion() {
        // Reads the fragment's private "question" field by reflection; it is compared by identity
        // in the loop above.
        return ReflectionHelpers.getField(top(), "question");
    }

    private boolean rightAnswerShown() {
        List<String> texts = new ArrayList<>();
        for (View a : answers())
            if (a.getVisibility() == View.VISIBLE)
                collectTexts(a, texts);
        // Treats answer_a as the right answer's text and looks for it among the visible answers.
        return texts.contains(shownQuestion().answer_a);
    }

    @Test
    public void j22_fullTimeWinCreditsRewardsSavesTheCupAndMovesToTheNextRound() {
        toLobby();
        Tournament t = cupAtRound(0, 0);
        // With the stage at secondHalf, the summary treats 2-1 as a full-time win.
        t.getPlayerMatch().stage = "secondHalf";
        int coins = app().user.coins;
        summary(t, "SECOND HALF", 2, 1);
        assertEquals(getString(R.string.SUMMARY_SCREEN_LBL_LAST16) + " - Full Time", text(R.id.round));
        drawFrames(50);                                      // the won coins set off, each towards the coin count
        // Each child of the content root that has an AnimationSet is a flying coin; its third
        // animation is the move. The coin's position plus the move's end offset must land within 1
        // pixel of the pill's centre; for a pill at x = 300 with width 80, that is 340.
        View pill = top().getView().findViewById(R.id.coin_view);
        int[] at = new int[2];
        pill.getLocationOnScreen(at);
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        int coinsFlying = 0;
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i).getAnimation() instanceof AnimationSet) {
                View coin = root.getChildAt(i);
                Animation move = ((AnimationSet) coin.getAnimation()).getAnimations().get(2);
                assertEquals(at[0] + pill.getWidth() / 2, coin.getX() + ReflectionHelpers.<Float>getField(move, "mToXValue"), 1);
                assertEquals(at[1] + pill.getHeight() / 2, coin.getY() + ReflectionHelpers.<Float>getField(move, "mToYValue"), 1);
                coinsFlying++;
            }
        // The win sets off 30 coins.
        assertEquals(30, coinsFlying);
        assertEquals(1, t.currentRound);
        assertEquals("LIV", t.getPlayerMatch().teamA.team_id);
        // The total reads like "+100"; substring(1) drops the sign and leaves 100.
        int total = Integer.parseInt(text(R.id.total_coin).substring(1));
        assertTrue(total >= 100);
        assertEquals(coins + total, app().user.coins);
        // The server's copy of the cup holds the 4 quarter-final matches.
        Tournament saved = savedCup("cup_bronze");
        assertEquals(4, saved.quarter.size());
        // An alarm aimed at InternalTournamentReceiver has been scheduled.
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> InternalTournamentReceiver.class.getName()
                .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())));
        assertEquals(getString(R.string.SUMMARY_SCREEN_BTN_PLAY_NEXT), text(R.id.kickOff));
        click(R.id.coin_view);                                // to the shop and back: the summary is made again
        waitForScreen(FragmentShop.class);
        activity.onBackPressed();
        waitForScreen(FragmentSummaryCup.class);
        // The remade summary keeps round 1, resets the stage to firstHalf, has no rewards yet and
        // does not credit the coins twice.
        assertEquals(1, t.currentRound);
        assertEquals("firstHalf", t.getPlayerMatch().stage);
        assertNull("the quarter-final has earned nothing yet", t.getPlayerMatch().matchRewards);
        assertEquals(coins + total, app().user.coins);
        long xp = app().user.xp;
        click(R.id.kickOff);
        waitForScreen(FragmentCupLobby.class);
        // The cup lobby's pager opens on page 1, the quarter-final.
        assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(xp + 150, xpOnServer());                 // reached the quarter-final
    }

    @Test
    public void j22_replayOfALostMatchQuitInItsFirstHalfKicksOffAgainFromTheLobby() {
        toLobby();
        // Round 1 is played and lost 0-2 at full time.
        Tournament t = cupAtRound(0, 1);
        t.getPlayerMatch().stage = "secondHalf";
        summary(t, "SECOND HALF", 0, 2);
        int coins = app().user.coins;
        click(R.id.replayMatchButton);
        tapDialog("500 Coins");
        waitForScreen(FragmentQuizCup.class);
        // The replay charged the 500 coins shown on the dialog.
        assertEquals(coins - 500, app().user.coins);
        idleUntil("a question's answers", () -> answersReady());
        // Quitting the replay in its first half returns to the lobby, and newMatch still leads to
        // the quarter-final kick-off.
        activity.onBackPressed();
        tapDialog("Yes");
        waitForScreen(FragmentCupLobby.class);
        click(R.id.newMatch);
        waitForScreen(FragmentKickoffCup.class);
        assertEquals(getString(R.string.SUMMARY_SCREEN_LBL_QFINAL) + " - Kick Off", text(R.id.round));
        click(R.id.kickOff);
        waitForScreen(FragmentQuizCup.class);
    }

    @Test
    public void j23_drawAtFullTimeGoesToExtraTimeThenPenalties() {
        toLobby();
        Tournament t = cupAtRound(0, 0);
        t.getPlayerMatch().stage = "secondHalf";
        // A 1-1 draw at full time moves the stage to extraTime and offers the
        // straight-to-penalties option.
        summary(t, "SECOND HALF", 1, 1);
        assertEquals("extraTime", t.getPlayerMatch().stage);
        assertEquals(getString(R.string.SUMMARY_SCREEN_BTN_PLAY_NEXT_EXTRA), text(R.id.kickOff));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.straightToPensLayout).getVisibility());
        click(R.id.kickOff);
        // No answer is tapped in extra time; the test waits for the summary, after which the stage
        // is penalties.
        waitForScreen(FragmentQuizCupExtraTime.class);
        waitForScreen(FragmentSummaryCup.class);
        assertEquals(getString(R.string.SUMMARY_SCREEN_LBL_LAST16) + " - Extra Time", text(R.id.round));
        assertEquals("penalties", t.getPlayerMatch().stage);
        assertEquals("Penalties", text(R.id.kickOff));
    }

    @Test
    public void j24_penaltyShootOutScoredEveryKickIsWon() {
        toLobby();
        Tournament t = cupAtRound(0, 0);
        // The shoot-out starts with the match at 1-1.
        t.getPlayerMatch().stage = "penalties";
        t.getPlayerMatch().teamA_score = 1;
        t.getPlayerMatch().teamB_score = 1;
        quiz(FragmentQuizPenalties.class, t);
        // Waits until an answer marked correct is present, meaning the first kick's question has
        // loaded.
        idleUntil("the first kick", () -> answers().stream().anyMatch(a -> a.isCorrect()));
        // At most 10 kicks, each scored, stopping once the summary is on top; the win moves the
        // cup to round 1.
        for (int kick = 0; kick < 10 && !(top() instanceof FragmentSummaryCup); kick++)
            penalty(true);
        waitForScreen(FragmentSummaryCup.class);
        assertEquals(getString(R.string.SUMMARY_SCREEN_LBL_LAST16) + " - Penalties", text(R.id.round));
        assertEquals(1, t.currentRound);
    }

    @Test
    public void j25_winningTheFinalShowsTheCupWonDialog() {
        toLobby();
        // Round 3 is the final.
        Tournament t = cupAtRound(0, 3);
        t.getPlayerMatch().stage = "secondHalf";
        int trophies = app().user.trophies.size();
        summary(t, "SECOND HALF", 3, 0);
        assertEquals("+600", text(R.id.total_coin));          // match won 100 + cup won 500
        waitForScreen(FragmentDialogWonCup.class);
        // A tap at the summary's kick-off button under the dialog leaves the dialog on top.
        tapAt(activity.findViewById(R.id.kickOff));           // the summary's, under the dialog
        assertTrue(top() instanceof FragmentDialogWonCup);
        // The win gives the tournament trophy 1 and the player one more trophy; the dialog names
        // this cup and mentions the next one, and the server's copy holds the trophy too.
        assertEquals(1, t.trophy);
        assertEquals(trophies + 1, app().user.trophies.size());
        assertEquals("Bronze Cup", text(R.id.cup_name));
        assertTrue(text(R.id.cup_text).contains("Silver Cup"));
        assertEquals(1, savedCup("cup_bronze").trophy);
        click(R.id.close);
        waitForScreen(FragmentSummaryCup.class);
        // Closing the dialog clears app().isDialogShowing, and kick-off then opens the next cup's
        // lobby.
        assertFalse(app().isDialogShowing);
        click(R.id.kickOff);
        waitForScreen(FragmentCupLobby.class);
        assertEquals("Silver Cup", text(R.id.title));
    }

    @Test
    public void j26_trophyCabinetOpensTheCupUnlockedByATrophy() {
        toLobby();
        // Setting trophy 1 on the first cup, without playing it, is enough to unlock the next cup.
        cupAtRound(0, 0).trophy = 1;
        click(R.id.trophies_view);
        waitForScreen(FragmentTrophies.class);
        idleUntil("the trophy stand", () -> activity.findViewById(R.id.trophy_shelf_one) != null);
        // The second trophy on the first shelf is expected to be Silver Cup and clickable.
        Trophy silver = ((TrophyShelf) activity.findViewById(R.id.trophy_shelf_one)).getTrophyTwo();
        assertEquals("Silver Cup", silver.getCup().cup_name);
        assertTrue(silver.isClickable());
        silver.performClick();
        // The play button appears after the trophy is clicked, so it is awaited before being
        // pressed.
        idleUntil("the play button", () -> silver.isButtonVisible());
        silver.mBtnPlay.performClick();
        waitForScreen(FragmentCupLobby.class);
        assertEquals("Silver Cup", text(R.id.title));
        // Opening the cup from the cabinet created its tournament.
        assertNotNull(app().getTournamentByID("cup_silver"));
    }

    /** Opens a cup quiz screen as the kick-off screen and the summaries do, with the match's score and stage. */
    private void quiz(Class<? extends com.cysalor.sssq.fragments.quiz.FragmentQuiz> screen, Tournament t) {
        // Fills the GameInfo from the player's match: the left and right names and scores, a CPU
        // opponent and the match stage as the round name.
        GameInfo info = new GameInfo();
        info.leftName = t.getPlayerMatch().teamA.team_name;
        info.rightName = t.getPlayerMatch().teamB.team_name;
        info.leftScore = t.getPlayerMatch().teamA_score;
        info.rightScore = t.getPlayerMatch().teamB_score;
        info.isCpuOpponent = true;
        info.roundName = t.getPlayerMatch().stage;
        Bundle b = args("tournamentID", t.cup_id);
        b.putParcelable("gameInfo", info);
        open(screen, b);
    }

    private String getString(int id) {
        return activity.getString(id);
    }

    /** The cup as the server keeps it, once the app's save has reached the server. */
    private Tournament savedCup(String cupId) {
        // Each poll sends a fresh cups request and waits for its reply. A null tournaments list
        // counts as not yet saved, and if the id appears twice the last match wins.
        final Tournament[] found = new Tournament[1];
        idleUntil("cup " + cupId + " saved on the server", () -> {
            WSTournament saved = cupsOnServer();
            if (saved.tournaments != null)
                for (Tournament t : saved.tournaments)
                    if (cupId.equals(t.cup_id))
                        found[0] = t;
            return found[0] != null;
        });
        return found[0];
    }
}
