/*
 * Tests walk from the launch screen into the lobby along each sign-in path: a new guest, a stored
 * guest, email login, registration, a new Facebook player and a returning one, plus the
 * forgot-password screens. After reaching the lobby, a test checks the user type in UserSettings
 * and the fields of app().user. It also checks whether credentials are kept in the user settings
 * preferences. Through assertTokenNotLogged it checks that the captured log does not hold the
 * sign-in reply with its token.
 */
package com.cysalor.sssq.accounts;

import android.view.View;

import com.cysalor.sssq.R;
import com.cysalor.sssq.fragments.accounts.FragmentChooseAvatar;
import com.cysalor.sssq.fragments.accounts.FragmentChooseNationality;
import com.cysalor.sssq.fragments.accounts.FragmentChooseTeam;
import com.cysalor.sssq.fragments.accounts.FragmentCreateAccount;
import com.cysalor.sssq.fragments.accounts.FragmentEmailSent;
import com.cysalor.sssq.fragments.accounts.FragmentForgotPassword;
import com.cysalor.sssq.fragments.accounts.FragmentLoginEmail;
import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.helpers.Constants;
import com.cysalor.sssq.models.WSGuestUser;
import com.cysalor.sssq.settings.UserSettings;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs J01-J06: getting from the launch screen into the lobby. */
public class SignupJobsTest extends AccountsBase {

    /**
     * Opens the user settings preferences file in private mode (0) and reports only whether a
     * "password" key exists, whatever its value.
     */
    private static boolean passwordKept() {
        return context().getSharedPreferences(Constants.SETTINGS_USER_KEY, 0).contains("password");
    }

    /** The sign-in's reply, with its session token, is not in the log. */
    private static void assertTokenNotLogged() {
        // The search string is the JSON fragment for the token field followed by the stored token;
        // a token abc gives "token":"abc. Log entries with a null message are skipped.
        String reply = "\"token\":\"" + UserSettings.getToken(context());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg != null && log.msg.contains(reply)));
    }

    @Test
    public void j01NewGuestPicksAvatarNationAndTeam() {
        startAtLaunch();
        tap(R.id.guest_login);
        // the tutorial's second button stands on the secondary row
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_secondary).getVisibility());
        // Tapping the guest button in the tutorial dialog starts sign-up at the avatar picker.
        tapDialog(string(R.string.LANDING_SCREEN_BTN_GUEST));
        waitForScreen(FragmentChooseAvatar.class);
        tap(R.id.avatar_male_3);
        tap(R.id.btn_choose_avatar);
        waitForScreen(FragmentChooseNationality.class);
        waitForNations("England");
        continueToTeams();
        tap(R.id.team_right);
        String team = teamShown();
        tap(R.id.confirm);
        waitForLobby();
        assertEquals("guest", UserSettings.getUserType(context()));
        // A new guest keeps both email and password in settings, while the email players of j03
        // and j04 keep no password.
        assertTrue(stored("email") && stored("password"));
        assertEquals("maleThree", app().user.avatar);
        assertEquals("ENG", app().user.nation_id);
        assertEquals(team, app().user.team_id);
        assertTokenNotLogged();
    }

    @Test
    public void j02StoredGuestLogsBackIn() throws Exception {
        // The stored guest's player_id is compared after sign-in, showing that the same account is
        // reused rather than a new guest being made.
        WSGuestUser guest = storedGuest();
        startAtLaunch();
        tap(R.id.guest_login);
        tapDialog(string(R.string.LANDING_SCREEN_BTN_GUEST));
        waitForLobby();
        assertEquals("guest", UserSettings.getUserType(context()));
        assertEquals(guest.model.player_id, app().user.player_id);
    }

    @Test
    public void j03EmailLogin() {
        startAtLaunch();
        tap(R.id.email_login);
        waitForScreen(FragmentLoginEmail.class);
        type(R.id.editEmail, "rhys@example.com");
        type(R.id.editPassword, "password1");
        tap(R.id.login);
        waitForLobby();
        assertEquals("email", UserSettings.getUserType(context()));
        assertEquals("rhys@example.com", UserSettings.getEmail(context()));
        assertEquals("Rhys", app().user.firstname);
        // An email login keeps the address but not the password.
        assertFalse(passwordKept());
        assertTokenNotLogged();
    }

    @Test
    public void j04CreateAccount() {
        String email = newEmail();
        // The names are typed in mixed case, and the assertion below expects each one capitalised.
        fillRegistration("aLICE", "smith", email);
        tap(R.id.avatar_female_2);
        tap(R.id.btn_choose_avatar);
        waitForScreen(FragmentChooseNationality.class);
        waitForNations("England");
        tap(R.id.btn_select_nation_choose);
        select("Wales");
        continueToTeams();
        String team = teamShown();
        tap(R.id.confirm);
        waitForLobby();
        assertEquals("email", UserSettings.getUserType(context()));
        assertEquals(email, app().user.email);
        assertEquals("Alice Smith", app().user.firstname + " " + app().user.lastname);
        assertEquals("femaleTwo", app().user.avatar);
        assertEquals("WAL", app().user.nation_id);
        assertEquals(team, app().user.team_id);
        assertFalse(passwordKept());
        assertTokenNotLogged();
        // Logging in again with the registration password checks that the account works.
        login(email, "secret1");
    }

    @Test
    public void j05NewFacebookPlayerPicksNationAndTeam() {
        // The new Facebook player goes straight to the nationality screen, without the avatar
        // picker.
        String id = newFacebookUser();
        startAtLaunch();
        tap(R.id.facebook_login);
        waitForScreen(FragmentChooseNationality.class);
        waitForNations("England");
        continueToTeams();
        String team = teamShown();
        tap(R.id.confirm);
        waitForLobby();
        assertEquals("facebook", UserSettings.getUserType(context()));
        assertEquals(id, app().user.facebook_id);
        assertEquals(team, app().user.team_id);
    }

    @Test
    public void j05ReturningFacebookPlayerGoesToLobby() {
        // Sets the local Facebook id to one that is expected to belong to an existing player, so
        // sign-in goes to the lobby with no nation or team to pick.
        Session.setLocalUserId("100000000000002");
        startAtLaunch();
        tap(R.id.facebook_login);
        waitForLobby();
        assertEquals("facebook", UserSettings.getUserType(context()));
        assertEquals("Sam", app().user.firstname);
        assertTokenNotLogged();
    }

    @Test
    public void j06ForgotPasswordSendsEmail() {
        startAtLaunch();
        tap(R.id.email_login);
        waitForScreen(FragmentLoginEmail.class);
        tap(R.id.forgotPassword);
        waitForScreen(FragmentForgotPassword.class);
        // Only the screen flow is checked: the email-sent screen appears, and closing it returns
        // to the launch screen.
        type(R.id.editEmail, "Jo@Example.com");
        tap(R.id.login);
        waitForScreen(FragmentEmailSent.class);
        tap(R.id.close);
        waitForScreen(FragmentLaunch.class);
    }
}
