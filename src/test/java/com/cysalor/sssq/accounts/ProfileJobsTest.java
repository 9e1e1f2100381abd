/*
 * JUnit tests run under Robolectric and drive the account screens of a logged-in player. Each test
 * reaches its start screen through a base-class helper, then taps views and waits for a fragment
 * to come on top. It then checks the player model in app(), the values stored through UserSettings
 * and AppSettings, and the visibility of views. Server replies land asynchronously, so checks that
 * depend on them poll with idleUntil rather than asserting at once. One test swaps Robolectric's
 * AsyncTask executor so that a background job is held and only run after its screen has closed.
 */
package com.cysalor.sssq.accounts;

import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import com.cysalor.sssq.R;
import com.cysalor.sssq.fragments.accounts.FragmentChangePassword;
import com.cysalor.sssq.fragments.accounts.FragmentChooseAvatar;
import com.cysalor.sssq.fragments.accounts.FragmentChooseNationality;
import com.cysalor.sssq.fragments.accounts.FragmentChooseTeam;
import com.cysalor.sssq.fragments.accounts.FragmentEditProfile;
import com.cysalor.sssq.fragments.accounts.FragmentSettings;
import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.models.Tournament;
import com.cysalor.sssq.models.WSGuestUser;
import com.cysalor.sssq.settings.AppSettings;
import com.cysalor.sssq.settings.UserSettings;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J07-J14: a logged-in player's profile, settings and session, each on a fresh email player. */
public class ProfileJobsTest extends AccountsBase {

    @Test
    public void j07EditAvatar() {
        toEditProfile();
        tap(R.id.update_avatar);
        waitForScreen(FragmentChooseAvatar.class);
        tap(R.id.avatar_female_3);
        tap(R.id.btn_choose_avatar);
        waitForScreen(FragmentEditProfile.class);
        // The chosen tile is stored on the player as a name string, while the Facebook choice in
        // the next test is stored as an image URL.
        assertEquals("femaleThree", app().user.avatar);
    }

    @Test
    public void j07FacebookAvatarConnectsFacebookThenTakesItsPictureFromTheGraph() {
        toEditProfile();
        // The id returned here is what both the upgraded player's facebook_id and the expected
        // avatar URL are checked against.
        String id = newFacebookUser();
        tap(R.id.update_avatar);
        waitForScreen(FragmentChooseAvatar.class);
        tap(R.id.avatar_facebook);
        // Confirming the upgrade lands in the lobby rather than back in the picker, so the test
        // has to come back through the drawer to pick the Facebook avatar a second time.
        tapDialog("Yes");
        waitForScreen(FragmentLobby.class);
        // The linked player arrives after the lobby is shown, so the test polls for the matching
        // facebook_id instead of asserting straight away.
        idleUntil("the upgraded player", () -> id.equals(app().user.facebook_id));
        assertEquals("facebook", UserSettings.getUserType(context()));
        tapDrawer(R.id.edit_profile);
        waitForScreen(FragmentEditProfile.class);
        // Once the account is linked, the upgrade button is hidden; j10 shows it visible for a
        // player who is not linked.
        assertEquals(View.GONE, view(R.id.upgrade_facebook).getVisibility());
        tap(R.id.update_avatar);
        waitForScreen(FragmentChooseAvatar.class);
        tap(R.id.avatar_facebook);
        tap(R.id.btn_choose_avatar);
        waitForScreen(FragmentEditProfile.class);
        // The expected value is server_url followed by "/img/fb_", the id and ".png"; for an id of
        // 42 the URL ends in "/img/fb_42.png".
        assertEquals(context().getString(R.string.server_url) + "/img/fb_" + id + ".png", app().user.avatar);
    }

    @Test
    public void j08EditNationality() {
        toEditProfile();
        tap(R.id.update_nationality);
        waitForScreen(FragmentChooseNationality.class);
        // The list must be loaded before the choose button is tapped; picking Wales is expected to
        // store the code "WAL".
        waitForNations("England");
        tap(R.id.btn_select_nation_choose);
        select("Wales");
        tap(R.id.btn_select_nation_continue);
        waitForScreen(FragmentEditProfile.class);
        assertEquals("WAL", app().user.nation_id);
    }

    @Test
    public void j09EditTeam() {
        toEditProfile();
        tap(R.id.update_team);
        waitForScreen(FragmentChooseTeam.class);
        waitForTeams();
        // The picker opens on the player's current team, LIV; team_right moves to a neighbouring
        // team, which is recorded before confirming.
        assertEquals("LIV", teamShown());
        tap(R.id.team_right);
        String team = teamShown();
        // A cup is added before confirming, so the last assertion can show that changing team
        // empties app().tournaments.
        Tournament cup = new Tournament();
        cup.cup_id = "cup_bronze";
        app().tournaments.add(cup);
        tap(R.id.confirm);
        waitForScreen(FragmentEditProfile.class);
        assertNotEquals("LIV", team);
        assertEquals(team, app().user.team_id);
        // The list is emptied after the edit screen returns, so this is polled.
        idleUntil("the old team's cups cleared", () -> app().tournaments.isEmpty());
    }

    @Test
    public void j09LeavingTheTeamPickerBeforeItsTeamsAreSorted() {
        toEditProfile();
        List<Runnable> sorting = new ArrayList<>();
        // Background work queued by any AsyncTask goes into the list instead of running, which
        // holds the team sort until the test chooses to run it.
        ShadowPausedAsyncTask.overrideExecutor(sorting::add);
        tap(R.id.update_team);
        waitForScreen(FragmentChooseTeam.class);
        tap(R.id.back);
        waitForScreen(FragmentEditProfile.class);
        // Opening the picker queued exactly one background job.
        assertEquals(1, sorting.size());
        sorting.get(0).run();                                // the teams are sorted once the screen is gone
        // Idling the main looper lets the task's main-thread completion run; the test then checks
        // that the edit screen is still the one on top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(top() instanceof FragmentEditProfile);
    }

    @Test
    public void j10EditProfileShowsPlayerAndGoesBack() {
        toEditProfile();
        List<String> texts = new ArrayList<>();
        // collectTexts gathers the text under the screen's root view; the list doubles as the
        // failure message, so a miss shows what was on screen.
        collectTexts(top().getView(), texts);
        assertTrue(texts.toString(), texts.contains("Robin Hale"));
        assertEquals(View.VISIBLE, view(R.id.upgrade_facebook).getVisibility());
        tap(R.id.back);
        waitForScreen(FragmentLobby.class);
    }

    @Test
    public void j11GuestUpgradesToFacebook() throws Exception {
        // The stored guest's credentials log in, and the user type is forced to "guest" before
        // launch so that the app starts a guest session.
        WSGuestUser guest = storedGuest();
        login(guest.model.email, guest.temp_password);
        UserSettings.setUserType(context(), "guest");
        launch();
        waitForLobby();
        tapDrawer(R.id.edit_profile);
        waitForScreen(FragmentEditProfile.class);
        // The token is kept so the test can show that the upgrade issues a different one.
        String token = UserSettings.getToken(context());
        String id = newFacebookUser();
        tap(R.id.upgrade_facebook);
        waitForScreen(FragmentLobby.class);
        idleUntil("the upgraded player", () -> id.equals(app().user.facebook_id));
        assertNotEquals(token, UserSettings.getToken(context()));
        assertEquals("facebook", UserSettings.getUserType(context()));
        // After the upgrade neither "email" nor "password" is still stored, whereas j01 expects
        // both for a new guest.
        assertFalse(stored("email") || stored("password"));
    }

    @Test
    public void j12SettingsSwitchesAreKeptForThePlayer() {
        startInLobby(newPlayer(), "secret1");
        tapDrawer(R.id.settings);
        waitForScreen(FragmentSettings.class);
        assertEquals(View.VISIBLE, view(R.id.change_password).getVisibility());
        // performClick toggles the sound and notification switches off; the random-match switch is
        // not touched and stays on.
        view(R.id.sound_switch).performClick();
        view(R.id.notification_switch).performClick();
        assertFalse(AppSettings.getSoundPref(context()));
        assertFalse(AppSettings.getNotificationsPrefs(context()));
        assertTrue(AppSettings.getRandomMatchPrefs(context()));
        // Leaving and reopening settings builds the screen again, so the switch states checked are
        // the ones read back from the preferences.
        tap(R.id.back);
        waitForScreen(FragmentLobby.class);
        tapDrawer(R.id.settings);
        waitForScreen(FragmentSettings.class);
        assertFalse(((Switch) view(R.id.notification_switch)).isChecked());
        assertTrue(((Switch) view(R.id.random_match_switch)).isChecked());
    }

    @Test
    public void j13ChangePassword() {
        String email = newPlayer();
        startInLobby(email, "secret1");
        tapDrawer(R.id.settings);
        waitForScreen(FragmentSettings.class);
        tap(R.id.change_password);
        waitForScreen(FragmentChangePassword.class);
        type(R.id.oldPassword, "secret1");
        type(R.id.newPassword, "secret2");
        type(R.id.confirmNewPassword, "secret2");
        tap(R.id.confirm);
        waitForToast(string(R.string.ALERT_PASSWORD_CHANGED));
        waitForScreen(FragmentSettings.class);
        // Logging in with the new password is the final check that the change took effect.
        login(email, "secret2");
    }

    @Test
    public void j14LogOut() {
        startInLobby(newPlayer(), "secret1");
        tapDrawer(R.id.logout);
        waitForScreen(FragmentLaunch.class);
        // Logout leaves the token and user type as empty strings and resets app().initialised.
        assertEquals("", UserSettings.getToken(context()));
        assertEquals("", UserSettings.getUserType(context()));
        assertFalse(app().initialised);
    }
}
