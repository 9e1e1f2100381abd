/*
 * Tests the rules that lobby features depend on in the app object and stored settings: coin
 * checks, coins and XP carried forward until the lobby loads and then synced to the server, levels
 * looked up from cumulative XP, queued level-up and rank-up dialogs, look-ups by id, the settings
 * switches and the daily-bonus streak. Most tests sign in and then call lobby() before reading
 * app(), because the carried amounts, levels and look-ups are checked against the state the lobby
 * leaves behind.
 */
package com.cysalor.sssq.lobby;

import android.app.Dialog;
import android.widget.Switch;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.accounts.FragmentSettings;
import com.cysalor.sssq.fragments.daily_bonus.FragmentDailyBonus;
import com.cysalor.sssq.fragments.dialogs.FragmentDialogLevelUp;
import com.cysalor.sssq.fragments.dialogs.FragmentDialogRankUp;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.AppSettings;
import com.cysalor.sssq.settings.UserSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the lobby jobs rest on: coins, XP and levels in SkySportsApp, the settings keys, the daily-bonus streak. */
public class LobbyRulesTest extends LobbyAppTest {

    @Test
    public void hasEnoughCoinsComparesWithThePricesSize() {
        SkySportsApp app = app();
        app.user = new WSUser();
        app.user.coins = 300;
        // With 300 coins, prices of -300 and 300 both pass while -301 and 301 both fail, so the
        // sign of the price is ignored and only its size is compared with the coins held.
        assertTrue(app.hasEnoughCoins(-300));
        assertFalse(app.hasEnoughCoins(-301));
        assertTrue(app.hasEnoughCoins(300));
        assertFalse(app.hasEnoughCoins(301));
    }

    /** A tutorial closed with the back key (a cancel, which dismisses too) hands over to the next waiting one once. */
    @Test
    public void tutorialCancelledWithTheBackKeyShowsTheNextOneOnce() {
        login("priya@example.com", PASSWORD);                // coins enough for the club shop tutorial behind the first
        lobby();
        // The first tutorial is the dialog on screen, and exactly one more waits in tutorialQueue
        // behind it.
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(1, app().tutorialQueue.size());
        // Back cancels the dialog, and idle(100) lets the dismissal run and the next tutorial come
        // up before the checks.
        first.onBackPressed();
        idle(100);
        assertFalse(first.isShowing());
        // A new dialog is showing, the flag is still set and the queue is now empty, so the single
        // waiting tutorial was handed over once.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app().isTutorialShowing);
        assertTrue(app().tutorialQueue.isEmpty());
    }

    @Test
    public void coinsAndXpAreCarriedForwardUntilTheLobbyLoadsThenReachTheServer() {
        String email = signedIn("Cara");
        SkySportsApp app = app();
        // Before the lobby loads, added coins and XP only build up in the carry fields, and
        // user.coins stays at 0.
        app.addCoins(70);
        app.addXP(40);
        assertEquals(70, app.carryCoinForward);
        assertEquals(40, app.carryXPForward);
        assertEquals(0, app.user.coins);

        // Loading the lobby folds in the carried amounts and clears the carry fields: 500 starting
        // coins + 500 install bonus + 70 carried = 1070.
        lobby();
        assertEquals(0, app.carryCoinForward);
        assertEquals(0, app.carryXPForward);
        int coins = app.user.coins;
        assertEquals(500 + 500 + 70, coins);                 // start + install bonus + carried
        // Once the lobby is loaded, spending changes user.coins and the stored coin count in
        // UserSettings straight away.
        app.addCoins(-120);
        assertEquals(coins - 120, app.user.coins);
        assertEquals(coins - 120, UserSettings.getUserCoins(context()));
        long xp = app.user.xp;
        // The server copy is polled until it shows the 120 coins spent and the XP held after
        // loading, which includes the 40 carried.
        idleUntil("coins and XP on the server", () -> {
            WSUser saved = onServer(email);
            return saved.coins == coins - 120 && saved.xp == xp;
        });
    }

    @Test
    public void levelsFollowTheCumulativeXpAndXpQueuesLevelAndRankUps() {
        signedIn("Lou");
        lobby();
        SkySportsApp app = app();
        // Level 1 covers 0 to 499 XP, level 2 starts at 500, and very large totals stop at level
        // 20. At 0 XP the previous level is level 1 itself, and at 600 XP (level 2) it is level 1.
        assertEquals(1, app.getLevelFromXP(0).xp_level);
        assertEquals(1, app.getLevelFromXP(499).xp_level);
        assertEquals(2, app.getLevelFromXP(500).xp_level);
        assertEquals(20, app.getLevelFromXP(1000000).xp_level);
        assertEquals(2, app.getNextLevelFromXP(0).xp_level);
        assertEquals(20, app.getNextLevelFromXP(95000).xp_level);
        assertEquals(1, app.getPreviousLevelFromXP(0).xp_level);
        assertEquals(1, app.getPreviousLevelFromXP(600).xp_level);

        // Clearing the queue first means only dialogs queued by the addXP calls below are counted.
        app.dialogQueue.clear();
        app.addXP(10);                                        // within level 1
        assertTrue(app.dialogQueue.isEmpty());
        // The next 500 XP carry the total past level 2's threshold of 500, which queues a level-up
        // dialog and then a rank-up dialog, in that order, and moves currentLevel to 2.
        app.addXP(500);
        assertTrue(app.dialogQueue.poll() instanceof FragmentDialogLevelUp);
        assertTrue(app.dialogQueue.poll() instanceof FragmentDialogRankUp);
        assertEquals(2, app.currentLevel.xp_level);
    }

    @Test
    public void lookUpsFindTheLobbysDataById() {
        signedIn("Lux");
        lobby();
        SkySportsApp app = app();
        // Each look-up returns the object whose id matches, and an unknown id returns null.
        assertEquals("LIV", app.getTeamByID("LIV").team_id);
        assertEquals("ENG", app.getNationalityByID("ENG").nation_id);
        String cupId = app.cups.get(0).cup_id;
        assertEquals(cupId, app.getCupByID(cupId).cup_id);
        String packId = app.shop_question_pack.get(0).id;
        assertEquals(packId, app.getQuestionPackByID(packId).id);
        assertEquals(app.shop_coins.get(0), app.getShopItemByID(app.shop_coins.get(0).id));
        // The three lifeline look-ups return fixed shop ids.
        assertEquals("shop_id.50_50_1", app.getFiftyFiftyShopItem().id);
        assertEquals("shop_id.ask_the_pundit_1", app.getPunditShopItem().id);
        assertEquals("shop_id.ask_the_studio_1", app.getStudioShopItem().id);
        assertNull(app.getTeamByID("XXX"));
        assertNull(app.getCupByID("XXX"));
        assertNull(app.getShopItemByID("XXX"));
        assertNull(app.getTournamentByID("XXX"));
    }

    @Test
    public void settingsSwitchesWriteTheKeysAppSettingsReads() {
        signedIn("Sol");
        lobby();
        activity.findViewById(R.id.settings).performClick();
        waitForScreen(FragmentSettings.class);
        // All four switches start checked. Clicking each one turns it off, and the AppSettings
        // getter for each then reads false, so every switch writes the key its getter reads.
        int[] switches = {R.id.sound_switch, R.id.tutorials_switch, R.id.notification_switch, R.id.random_match_switch};
        for (int id : switches) {
            Switch toggle = (Switch) top().getView().findViewById(id);
            assertTrue(toggle.isChecked());
            toggle.performClick();
        }
        assertFalse(AppSettings.getSoundPref(context()));
        assertFalse(AppSettings.getTutorialPrefs(context()));
        assertFalse(AppSettings.getNotificationsPrefs(context()));
        assertFalse(AppSettings.getRandomMatchPrefs(context()));
    }

    @Test
    public void dailyBonusStreakCountsDaysInARowUpToFive() {
        signedIn("Stu");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // {days stored, days since the last visit, streak day, coins carried}
        int[][] cases = {{4, 1, 5, 500}, {7, 1, 8, 500}, {2, 1, 3, 300}, {4, 2, 1, 100}};
        // A visit yesterday extends the streak. Stored 4 becomes 5 and carries 500 coins, stored 7
        // becomes 8 and still carries 500, and stored 2 becomes 3 and carries 300. A two-day gap
        // resets the streak to 1 with 100 coins.
        for (int[] c : cases) {
            Calendar visited = Calendar.getInstance();   // on 1 January, yesterday is in the last year
            visited.add(Calendar.DAY_OF_YEAR, -c[1]);
            UserSettings.setDaysVisited(context(), c[0]);
            UserSettings.setDateVisited(context(), visited.get(Calendar.DAY_OF_YEAR));
            // Carried coins are zeroed so that only this launch's bonus is measured.
            app().carryCoinForward = 0;
            launch();
            waitForScreen(FragmentDailyBonus.class);
            assertEquals(c[2], UserSettings.getDaysVisited(context()));
            assertEquals(c[3], app().carryCoinForward);
            // Each launch also stores today as the last visit, and finishing the activity lets the
            // next case launch afresh.
            assertEquals(today, UserSettings.getDateVisited(context()));
            activity.finish();
        }
    }
}
