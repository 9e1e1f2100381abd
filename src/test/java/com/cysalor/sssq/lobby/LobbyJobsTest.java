/*
 * Exercises the lobby and the screens and services reached from it through ActivityMain under
 * Robolectric. Each test signs in a fresh or seeded player and loads the lobby through the
 * inherited lobby() helper. It then taps views and checks the screen, the app's fields, stored
 * UserSettings, scheduled alarms, posted notifications, started intents and log output. The find,
 * text and screenTexts helpers read only the fragment on top, so they follow whatever screen the
 * last navigation left there. Network failures are produced by clearing the active network or by
 * serverOutOfReach.
 */
package com.cysalor.sssq.lobby;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.activities.ActivityChallengeDialog;
import com.cysalor.sssq.activities.ActivityMain;
import com.cysalor.sssq.customui.Advert;
import com.cysalor.sssq.customui.PillButton;
import com.cysalor.sssq.fragments.accounts.FragmentSettings;
import com.cysalor.sssq.fragments.daily_bonus.FragmentDailyBonus;
import com.cysalor.sssq.fragments.dialogs.FragmentDialogLevelUp;
import com.cysalor.sssq.fragments.dialogs.FragmentDialogRankUp;
import com.cysalor.sssq.fragments.info.FragmentFAQS;
import com.cysalor.sssq.fragments.info.FragmentHowToPlay;
import com.cysalor.sssq.fragments.info.FragmentTermsAndConditions;
import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.launch.FragmentSplash;
import com.cysalor.sssq.fragments.leaderboards.FragmentLeaderboardSelect;
import com.cysalor.sssq.fragments.leaderboards.FragmentLeaderboards;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.fragments.more_apps.FragmentMoreApps;
import com.cysalor.sssq.fragments.poll.FragmentPoll;
import com.cysalor.sssq.fragments.poll.FragmentPollResults;
import com.cysalor.sssq.fragments.shop.FragmentShopSelect;
import com.cysalor.sssq.fragments.trophies.FragmentTrophies;
import com.cysalor.sssq.helpers.InternalDailyBonusReceiver;
import com.cysalor.sssq.helpers.InternalTournamentReceiver;
import com.cysalor.sssq.helpers.Receiver;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.Poll;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestGetPolls;
import com.facebook.widget.WebDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.net.ConnectivityManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lobby and the jobs around it (J15–J17, J38–J50 of gaps/jobs.md), driven through ActivityMain. */
public class LobbyJobsTest extends LobbyAppTest {

    /**
     * Searches only the top fragment's view tree, so views in dialogs or elsewhere in the activity
     * are not found; the failure message names both the id and the screen.
     */
    private View find(int id) {
        View view = top().getView().findViewById(id);
        assertNotNull("view " + id + " on " + top(), view);
        return view;
    }

    /**
     * Reads PillButton through its own getText and casts every other view to TextView.
     * String.valueOf turns a null text into "null" instead of throwing.
     */
    @Override
    protected String text(int id) {
        View view = find(id);
        return String.valueOf(view instanceof PillButton ? ((PillButton) view).getText() : ((TextView) view).getText());
    }

    /**
     * Gathers every text under the top fragment's view through collectTexts, for assertions that a
     * name appears somewhere on screen.
     */
    private List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        collectTexts(top().getView(), texts);
        return texts;
    }

    // J15
    @Test
    public void lobbyShowsThePlayerFromTheServerAndCreditsTheInstallBonus() {
        // A fresh player sees their full name, the starting balances and the new-poll banner,
        // since they have not voted yet.
        signedIn("Lena");
        lobby();
        assertEquals(View.VISIBLE, top().getView().getVisibility());
        assertTrue(screenTexts().toString(), screenTexts().contains("Lena Tester"));
        assertEquals("1,000", text(R.id.coin_view));          // 500 to start + the install bonus
        // A new player starts with ten match balls.
        assertEquals("10", text(R.id.match_ball_view));
        assertEquals(View.VISIBLE, find(R.id.new_poll_banner).getVisibility());
    }

    // J16
    @Test
    public void drawerOpensFromTheLobbyAndItsItemsOpenTheirScreens() {
        signedIn("Drew");
        lobby();
        // The drawer is unlocked in the lobby and locked closed once another screen is pushed.
        // drawFrames lets the open and close animations finish before the drawer state is checked.
        DrawerLayout drawer = activity.getDrawerLayout();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        click(R.id.drawerIndacator);
        drawFrames(1000);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // A drawer item that does not navigate still closes the drawer.
        click(R.id.match_center);
        drawFrames(1000);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));

        click(R.id.trophies);
        waitForScreen(FragmentTrophies.class);
        // Pushing the trophies screen locks the drawer closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        activity.onBackPressed();
        waitForScreen(FragmentLobby.class);
        click(R.id.settings);
        waitForScreen(FragmentSettings.class);
    }

    // J17
    @Test
    public void dailyBonusOnAFreshStartCreditsTheCoinsInTheLobby() {
        // Setting the visited date to -1 makes this launch count as a new day, so the daily bonus
        // screen comes before the lobby.
        signedIn("Dana");
        UserSettings.setDateVisited(context(), -1);
        launch();
        waitForScreen(FragmentDailyBonus.class);
        assertTrue(text(R.id.welcome_back).endsWith("Dana"));
        // Before collecting, the bonus screen shows only the starting 500, and the visit counter
        // is 1.
        assertEquals("500", text(R.id.coin_view));
        assertEquals(1, UserSettings.getDaysVisited(context()));

        find(R.id.collect).performClick();
        // Collecting schedules an alarm for InternalDailyBonusReceiver, and its trigger time falls
        // at hour 12 of the day.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar noon = Calendar.getInstance();
        assertEquals(InternalDailyBonusReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        noon.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(12, noon.get(Calendar.HOUR_OF_DAY));

        waitForLobby();
        idle(1000);
        assertEquals("1,100", text(R.id.coin_view));         // 500 + install 500 + day-1 bonus 100, as day 1 shows
        // carryCoinForward is back to 0 once the bonus has been credited in the lobby.
        assertEquals(0, app().carryCoinForward);
    }

    // J38
    @Test
    public void pollVoteShowsTheResultsAndRewardsThePlayer() {
        signedIn("Pat");
        lobby();
        // Coins are read after the lobby loads, so only the vote's reward is counted.
        int coins = app().user.coins;
        click(R.id.home_poll);
        waitForScreen(FragmentPoll.class);
        assertEquals(app().poll.choice_4, ((TextView) find(R.id.poll_answer4).findViewById(R.id.text)).getText().toString());
        find(R.id.poll_answer4).performClick();
        waitForScreen(FragmentPollResults.class);
        // The vote is stored as the chosen answer's number, and the player gets 25 coins.
        assertEquals(4, UserSettings.getPollVoted(context()));
        assertEquals(coins + 25, app().user.coins);
        assertEquals(View.GONE, find(R.id.poll_closed_text).getVisibility());
        // The results screen's private poll field holds the counts after the vote.
        Poll poll = ReflectionHelpers.getField(top(), "poll");
        int[] results = {poll.result_1, poll.result_2, poll.result_3, poll.result_4};
        int[] bars = {R.id.percentage_1, R.id.percentage_2, R.id.percentage_3, R.id.percentage_4};
        // The total is a float so each share divides without integer truncation. For example, with
        // counts of 12, 9, 7 and 4, the first bar is 12/32 × 100 = 37.5, which rounds to "38%".
        float votes = results[0] + results[1] + results[2] + results[3];
        drawFrames(1500);                                    // the bars fill
        for (int i = 0; i < 4; i++)                          // each its own share: the seed's 12, 9, 7, 3 and the vote give 13% last
            assertEquals(Math.round(results[i] / votes * 100) + "%", text(bars[i]));

        // Back in the lobby, the banner is gone, and the poll button now opens the results instead
        // of the question.
        activity.onBackPressed();
        waitForLobby();
        assertEquals(View.GONE, find(R.id.new_poll_banner).getVisibility());
        click(R.id.home_poll);
        waitForScreen(FragmentPollResults.class);
    }

    @Test
    public void pollTapsWithNoPollLoadedDoNothing() {
        signedIn("Pia");
        lobby();
        // With no poll loaded, the lobby tap leaves the lobby on top.
        app().poll = null;
        click(R.id.home_poll);
        idle(500);
        assertTrue(top() instanceof FragmentLobby);
        // the poll screen opened as the banners open it, with no poll and its request failing
        serverOutOfReach();
        // With the server out of reach, the poll screen's request fails. The test waits until it
        // is no longer in flight, then checks that an answer tap leaves the screen in place.
        app().openFragmentInMain(FragmentPoll.class, null);
        waitForScreen(FragmentPoll.class);
        idleUntil("the poll request", () -> !inFlight(RequestGetPolls.class));
        find(R.id.poll_answer1).performClick();
        idle(500);
        assertTrue(top() instanceof FragmentPoll);
    }

    // J39: the player has no last name (a seed player), so the boards that name players show the first name alone
    @Test
    public void theFourLeaderboardsLoadFromTheServer() {
        // Signs in the seeded player and opens each of the four boards in turn from the jersey. It
        // checks the player's own rows for every board except fans.
        login("cher@example.com", PASSWORD);
        lobby();
        find(R.id.player_info).findViewById(R.id.jersey_view).performClick();
        waitForScreen(FragmentLeaderboardSelect.class);
        for (int board : new int[]{R.id.leaderboard_global, R.id.leaderboard_fans, R.id.leaderboard_studio, R.id.leaderboard_friends}) {
            click(board);
            waitForScreen(FragmentLeaderboards.class);
            final ListView list = (ListView) find(R.id.leaderboard_top);
            idleUntil("board " + board, () -> list.getAdapter().getCount() > 0);
            ListView current = (ListView) find(R.id.leaderboard_current);
            if (board != R.id.leaderboard_fans) {
                idleUntil("the player's rows", () -> current.getAdapter().getCount() > 0);
                List<String> texts = new ArrayList<>();
                // Row views are built from the adapter because the list only holds children for
                // rows it has laid out.
                for (int row = 0; row < current.getAdapter().getCount(); row++)   // the rows as the list scrolls to them
                    collectTexts(current.getAdapter().getView(row, null, current), texts);
                assertTrue(texts.toString(), texts.contains("Cher"));
            }
            activity.onBackPressed();
            waitForScreen(FragmentLeaderboardSelect.class);
        }
    }

    // J40
    @Test
    public void achievementsConnectFirstThenOpenTheAchievementsScreen() {
        // Disconnects first, so the first tap only connects and starts nothing. The second tap
        // starts the achievements screen for a result, and delivering that result leaves the
        // client disconnected.
        signedIn("Ash");
        lobby();
        activity.getAchievementClient().disconnect();
        click(R.id.achievements);
        assertTrue(activity.getAchievementClient().isConnected());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        click(R.id.achievements);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, 10001, null);
        assertFalse(activity.getAchievementClient().isConnected());
    }

    // J41
    @Test
    public void moreAppsListsTheServersAppsAndOpensTheirStorePage() {
        // The first tile shows the first app from the server's list, and the ninth is invisible.
        // Tapping a tile starts ACTION_VIEW on that app's link.
        signedIn("Mo");
        lobby();
        click(R.id.more_apps);
        waitForScreen(FragmentMoreApps.class);
        idle(500);
        View first = activity.findViewById(R.id.app_1);
        List<String> texts = new ArrayList<>();
        collectTexts(first, texts);
        assertTrue(texts.toString(), texts.contains(app().more_apps.get(0).name));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.app_9).getVisibility());
        first.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(app().more_apps.get(0).link, store.getDataString());
    }

    // J42
    @Test
    public void howToPlayFaqAndTermsOpenFromTheDrawerAndSettings() {
        // How-to-play opens from the drawer; FAQs and terms open from settings, and the back view
        // of FAQs returns to settings.
        signedIn("Hal");
        lobby();
        click(R.id.how_to_play);
        waitForScreen(FragmentHowToPlay.class);
        assertEquals(activity.getString(R.string.info_how_to_play_title), text(R.id.info_title));
        activity.onBackPressed();
        waitForScreen(FragmentLobby.class);
        click(R.id.settings);
        waitForScreen(FragmentSettings.class);
        find(R.id.faqs).performClick();
        waitForScreen(FragmentFAQS.class);
        assertEquals(activity.getString(R.string.info_faqs_text), text(R.id.info_text));
        find(R.id.back).performClick();
        waitForScreen(FragmentSettings.class);
        find(R.id.terms_and_conditions).performClick();
        waitForScreen(FragmentTermsAndConditions.class);
        assertEquals(activity.getString(R.string.info_terms_title), text(R.id.info_title));
    }

    // J43
    @Test
    public void contactUsOpensTheMessageCentre() {
        signedIn("Cy");
        lobby();
        // The log is cleared first, so only the call made by this tap is found.
        ShadowLog.clear();
        click(R.id.contact_us);
        assertTrue(ShadowLog.getLogsForTag("Apptentive").stream().anyMatch(l -> l.msg.equals("showMessageCenter")));
    }

    // J44
    @Test
    public void firstLobbyShowsItsTutorialOncePerPlayerAndRewardsIt() {
        // The first lobby shows the tutorial dialog. Its stage is already marked as done while the
        // dialog is still showing.
        signedIn("Tia");
        lobby();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        List<String> texts = new ArrayList<>();
        collectTexts(tutorial.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.TUT_01_LOBBY_FIRST)));
        assertFalse(TutorialHelper.shouldShow(context(), TutorialHelper.Stage.TUT_01_LOBBY_FIRST.toString()));
        long xp = app().user.xp;
        // The positive button closes the dialog, clears isTutorialShowing and adds 100 XP.
        assertTrue(tutorial.findViewById(R.id.dialog_positive_primary).performClick());
        idle(100);
        assertFalse(tutorial.isShowing());
        assertFalse(app().isTutorialShowing);
        assertEquals(xp + 100, app().user.xp);             // complete_tutorial

        // On a second launch, the latest dialog is either the same one or a dialog that is not
        // showing, so the tutorial is not shown again.
        activity.finish();
        lobby();
        assertTrue(ShadowDialog.getLatestDialog() == tutorial || !ShadowDialog.getLatestDialog().isShowing());
    }

    // J45
    @Test
    public void levelUpAndRankUpDialogsQueuedByXpShowInTurn() {
        signedIn("Lev");
        lobby();
        // Raising XP to exactly 600 queues two dialogs, level-up then rank-up, which
        // showWaitingDialogs shows one after another.
        app().addXP(600 - (int) app().user.xp);
        assertEquals(2, app().dialogQueue.size());
        app().showWaitingDialogs();
        waitForScreen(FragmentDialogLevelUp.class);
        assertEquals("1", text(R.id.level_num));
        // A tap on the lobby's shop button under the dialog is swallowed, and the level-up dialog
        // stays on top.
        tapAt(activity.findViewById(R.id.shop));             // the lobby's, under the dialog
        assertTrue(top() instanceof FragmentDialogLevelUp);
        find(R.id.close).performClick();
        waitForScreen(FragmentDialogRankUp.class);
        assertEquals("Trialist", text(R.id.rank));
        // Closing the rank-up dialog returns to the lobby with the queue empty and no dialog
        // flagged as showing.
        activity.onBackPressed();
        waitForScreen(FragmentLobby.class);
        assertFalse(app().isDialogShowing);
        assertTrue(app().dialogQueue.isEmpty());
    }

    // J46
    @Test
    public void levelUpSharesNativelyAndOnFacebook() {
        signedIn("Sha");
        lobby();
        // Queues the level-up dialog the same way as the test above.
        app().addXP(600 - (int) app().user.xp);
        app().showWaitingDialogs();
        waitForScreen(FragmentDialogLevelUp.class);
        find(R.id.share_native).performClick();
        // The native share starts a chooser wrapping an ACTION_SEND intent with the level message.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("I've just reached Level 2 in the Sky Sports Soccer Quiz!", share.getStringExtra(Intent.EXTRA_TEXT));

        find(R.id.share_facebook).performClick();
        // The Facebook share opens a feed WebDialog.
        idleUntil("the feed dialog", () -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // J47
    @Test
    public void receiversPostTheirNotificationsAndAChallengePushOpensTheChallengeDialog() {
        // Calls the two alarm receivers directly and finds their notifications by id and title. It
        // then sends a challenge push and a match-ball push through Receiver, checking the started
        // activity and that each push adds one notification.
        Context context = context();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        new InternalDailyBonusReceiver().onReceive(context, new Intent());
        new InternalTournamentReceiver().onReceive(context, new Intent());
        assertEquals("Collect your Daily Bonus!", shadowOf(nm).getNotification(31886).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your next cup match is ready for Kick Off!", shadowOf(nm).getNotification(213123).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        Intent push = new Intent("com.parse.push.intent.RECEIVE");
        push.putExtra("com.parse.Data", "{\"match\":{\"id\":\"m1\",\"username\":\"Jo C.\",\"user_id\":\"p2\",\"category\":\"Legends\"}}");
        // The count is taken after the two alarm notifications, so each push's own notification is
        // counted.
        int before = shadowOf(nm).size();
        // The challenge push starts ActivityChallengeDialog on the application with the sender's
        // name as an extra.
        new Receiver().onReceive(context, push);
        Intent dialog = shadowOf(app()).getNextStartedActivity();
        assertEquals(ActivityChallengeDialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("Jo C.", dialog.getStringExtra("username"));
        assertEquals(before + 1, shadowOf(nm).size());

        Intent balls = new Intent("com.parse.push.intent.RECEIVE");
        balls.putExtra("com.parse.Data", "{\"matchball\":{\"max\":10,\"amount\":10}}");
        new Receiver().onReceive(context, balls);
        assertEquals(before + 2, shadowOf(nm).size());

        // Building the dialog activity from the started intent and accepting it launches
        // ActivityMain with EXTRA_CHALLENGE set.
        ActivityChallengeDialog challenge = Robolectric.buildActivity(ActivityChallengeDialog.class, dialog).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_primary).performClick();
        Intent main = shadowOf(challenge).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(ActivityMain.EXTRA_CHALLENGE, false));
    }

    // J48
    @Test
    public void lobbyAsksForTheSessionStartAdAndIsToldThereIsNone() {
        // Clearing both first-visit flags puts the lobby on the path that requests the
        // session-start ad. The RW log then shows an empty ad response and a failed load, and the
        // lobby stays on top.
        signedIn("Adi");
        UserSettings.setIsFirstVisited(context(), false);
        app().firstTimeLobby = false;
        ShadowLog.clear();
        lobby();
        idle(500);
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RW"))
            logs.add(item.msg);
        assertTrue(logs.toString(), logs.stream().anyMatch(m -> m.contains("adResponse 0 0")));
        assertTrue(logs.toString(), logs.stream().anyMatch(m -> m.contains("adFailedToLoad")));
        assertTrue(top() instanceof FragmentLobby);
    }

    // J49
    @Test
    public void bannerTapsOpenTheirScreens() {
        // The first banner leads to the shop. While the lobby is left, its carousel's private
        // count must not move.
        signedIn("Ben");
        lobby();
        View banner = find(R.id.advertImage);
        idleUntil("the banners", () -> ((Advert) find(R.id.advert)).isStarted());
        assertEquals("Shop_Menu", app().banners.get(0).destination);
        Advert left = (Advert) find(R.id.advert);
        banner.performClick();
        waitForScreen(FragmentShopSelect.class);
        int shown = ReflectionHelpers.getField(left, "count");
        // A 10.2-second wait would pass at least one carousel step, yet the left lobby's count is
        // unchanged, so its carousel stopped with the view.
        idle(10200);                                         // the left lobby's carousel has stopped with its view
        assertEquals(shown, (int) ReflectionHelpers.getField(left, "count"));
        activity.onBackPressed();
        waitForScreen(FragmentLobby.class);
        // Back in the lobby, a new carousel starts, and 5.1 seconds moves it to the second banner,
        // whose destination is the poll.
        idleUntil("the banners", () -> ((Advert) find(R.id.advert)).isStarted());
        idle(5100);                                          // the carousel moves on to the poll banner
        assertEquals("Poll", app().banners.get(1).destination);
        Poll poll = app().poll;
        // The poll is restored after the check, so the next tap on the same banner opens the poll
        // screen.
        app().poll = null;                                   // no poll loaded: the banner does nothing
        find(R.id.advertImage).performClick();
        idle(500);
        assertTrue(top() instanceof FragmentLobby);
        app().poll = poll;
        find(R.id.advertImage).performClick();
        waitForScreen(FragmentPoll.class);
    }

    // J50
    @Test
    public void networkErrorsEndInTheDialogOrTheLogout() {
        // With no active network, the launch stays on the splash screen behind a "Network Error"
        // dialog.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        idle(3000);
        assertTrue(top() instanceof FragmentSplash);
        List<String> texts = new ArrayList<>();
        collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.contains("Network Error"));
        activity.finish();

        // an answer the lobby can't take (the session is unknown) logs the player out
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true));
        signedIn("Nia");
        // An unknown token makes the launch end at the launch screen with the stored token
        // cleared.
        UserSettings.setToken(context(), "expired");
        launch();
        waitForScreen(FragmentLaunch.class);
        assertEquals("", UserSettings.getToken(context()));

        // with the server out of reach the banners fail: the network error dialog leads back to the launch screen
        login("sam@example.com", PASSWORD);
        serverOutOfReach();
        launch();
        // The title view is checked before it is read, because the latest dialog may not be the
        // error dialog yet; the title must match the network error string.
        idleUntil("the network error dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null
                && activity.getString(R.string.act_network_error_title).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString()));
        // The positive button of the error dialog returns to the launch screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_primary).performClick();
        waitForScreen(FragmentLaunch.class);
    }
}
