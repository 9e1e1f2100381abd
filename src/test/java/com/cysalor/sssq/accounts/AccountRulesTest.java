/*
 * Drives the real app's account screens through the AccountsBase helpers. It checks the field
 * checks each form makes before sending anything, and how each screen reacts when the server
 * refuses a request or cannot be reached. Most tests start from a fresh launch, tap and type on
 * the top screen, then wait on a toast text or a screen class, since answers arrive over the
 * network only while the looper runs. The lock helper changes the server's player records
 * directly, and Facebook outcomes are set on Session before the launch.
 */
package com.cysalor.sssq.accounts;

import android.view.View;

import com.cysalor.sssq.R;
import com.cysalor.sssq.fragments.accounts.FragmentChangePassword;
import com.cysalor.sssq.fragments.accounts.FragmentChooseAvatar;
import com.cysalor.sssq.fragments.accounts.FragmentChooseNationality;
import com.cysalor.sssq.fragments.accounts.FragmentChooseTeam;
import com.cysalor.sssq.fragments.accounts.FragmentCreateAccount;
import com.cysalor.sssq.fragments.accounts.FragmentEditProfile;
import com.cysalor.sssq.fragments.accounts.FragmentForgotPassword;
import com.cysalor.sssq.fragments.accounts.FragmentLoginEmail;
import com.cysalor.sssq.fragments.accounts.FragmentSettings;
import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.multiplayer.FragmentSelectFriend;
import com.cysalor.sssq.helpers.FacebookHelper;
import com.cysalor.sssq.settings.UserSettings;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The checks and server refusals the account jobs rest on. */
public class AccountRulesTest extends AccountsBase {

    /** Locks the account on the game server stand-in, which then refuses its logins with a 403 in the body. */
    @SuppressWarnings("unchecked")
    private void lock(String email) throws Exception {
        // The player records are read by reflection, not through a GameServer method, and the cast
        // below assumes they map keys to account JsonObjects.
        Field players = GameServer.class.getDeclaredField("players");
        players.setAccessible(true);
        synchronized (server) {
            // Every record whose email matches is given the locked status; records with no email
            // field are skipped.
            for (JsonObject acc : ((Map<String, JsonObject>) players.get(server)).values())
                if (acc.has("email") && email.equals(acc.get("email").getAsString()))
                    acc.addProperty("status", "locked");
        }
    }

    @Test
    public void loginEmailChecksFieldsAndShowsRefusals() throws Exception {
        // A real registered account, with password secret1, is needed so that the server sends the
        // locked refusal rather than a wrong-password one.
        String locked = newPlayer();
        lock(locked);
        startAtLaunch();
        tap(R.id.email_login);
        waitForScreen(FragmentLoginEmail.class);
        // Each check runs locally, with no request sent, in a fixed order: a blank email is
        // reported before a blank password, and the email's form only once both fields are filled.
        tap(R.id.login);
        assertEquals("Field can't be blank", errorOf(R.id.editEmail));
        type(R.id.editEmail, "rhys@example.com");
        tap(R.id.login);
        assertEquals("Field can't be blank", errorOf(R.id.editPassword));
        type(R.id.editEmail, "rhys@example");
        type(R.id.editPassword, "password1");
        // Both fields are filled but the address is malformed, so the refusal is a field error and
        // not a toast from the server.
        tap(R.id.login);
        assertEquals("Email address invalid", errorOf(R.id.editEmail));
        type(R.id.editEmail, "rhys@example.com");
        type(R.id.editPassword, "wrong-one");
        tap(R.id.login);
        // A well-formed address with a wrong password gets past the local checks, so the server's
        // refusal arrives as a toast.
        waitForToast(string(R.string.ALERT_WRONG_EMAIL_PASSWORD));
        type(R.id.editEmail, locked);
        type(R.id.editPassword, "secret1");
        // The locked account's right password draws the locked message from the answer's body, and
        // the player stays on the email login screen.
        tap(R.id.login);
        waitForToast("This account is locked");
        assertTrue(top() instanceof FragmentLoginEmail);
    }

    @Test
    public void guestWithStaleStoredCredentialsIsRefused() throws Exception {
        // Writes credentials the server never issued into the stored guest files before the
        // launch, so the guest login sends them and is refused.
        write("email", "gone@guest.local");
        write("password", "nothing");
        startAtLaunch();
        tap(R.id.guest_login);
        // Guest login first asks in a dialog, whose button has the same text as the landing
        // screen's guest button.
        tapDialog(string(R.string.LANDING_SCREEN_BTN_GUEST));
        waitForToast("Incorrect Details");
        assertTrue(top() instanceof FragmentLaunch);
    }

    @Test
    public void createAccountChecksFieldsAndEmailInUse() {
        startAtLaunch();
        tap(R.id.createAccount);
        waitForScreen(FragmentCreateAccount.class);
        tap(R.id.confirm);
        // With every field empty, the first name's blank error is the one shown first.
        assertEquals(string(R.string.ALERT_FIELD_NOT_BLANK), errorOf(R.id.editFirstName));
        type(R.id.editFirstName, "Alice");
        type(R.id.editLastName, "Smith");
        type(R.id.editEmail, "alice@example");
        type(R.id.editPassword, "abc");
        tap(R.id.confirm);
        // Passwords of 3 and 21 letters both get the length message, while abcd, with 4 letters,
        // gets past that check to the email check. So 4 is accepted and 21 is not.
        assertEquals(string(R.string.ALERT_WRONG_PASSWORD_LENGTH), errorOf(R.id.editPassword));
        type(R.id.editPassword, "abcdefghijklmnopqrstu");
        tap(R.id.confirm);
        assertEquals(string(R.string.ALERT_WRONG_PASSWORD_LENGTH), errorOf(R.id.editPassword));
        type(R.id.editPassword, "abcd");
        tap(R.id.confirm);
        assertEquals(string(R.string.ALERT_INVALID_EMAIL), errorOf(R.id.editEmail));
        // An address the server already holds gets past the local checks; the server's refusal
        // comes as a toast and the form stays on screen.
        type(R.id.editEmail, "sam@example.com");
        tap(R.id.confirm);
        waitForToast(string(R.string.ALERT_EMAIL_USED));
        assertTrue(top() instanceof FragmentCreateAccount);
    }

    @Test
    public void emailTakenBeforeTeamIsConfirmedSendsBackToCreateAccount() {
        // The address is free when the form is sent. It is registered in the background only once
        // the team picker is loaded, so the clash shows up at the final confirm, which must send
        // the player back to the form.
        String email = newEmail();
        fillRegistration("Alice", "Smith", email);
        tap(R.id.avatar_unisex);
        tap(R.id.btn_choose_avatar);
        waitForScreen(FragmentChooseNationality.class);
        // Waits until the nation button reads England, that is, until the nations are loaded and
        // one is preselected.
        waitForNations("England");
        continueToTeams();
        newPlayer(email);
        tap(R.id.confirm);
        waitForToast(string(R.string.ALERT_EMAIL_USED));
        waitForScreen(FragmentCreateAccount.class);
    }

    @Test
    public void forgotPasswordUnknownOrInvalidEmail() {
        startAtLaunch();
        tap(R.id.email_login);
        waitForScreen(FragmentLoginEmail.class);
        tap(R.id.forgotPassword);
        waitForScreen(FragmentForgotPassword.class);
        // A well-formed address the server does not know gets the server's toast, while a
        // malformed one gets its own toast. Neither is shown as a field error, and the screen
        // stays either way.
        type(R.id.editEmail, "nobody@example.com");
        tap(R.id.login);
        waitForToast(string(R.string.ALERT_NO_EMAIL_FOUND));
        type(R.id.editEmail, "nobody");
        tap(R.id.login);
        waitForToast(string(R.string.ALERT_INVALID_EMAIL));
        assertTrue(top() instanceof FragmentForgotPassword);
    }

    @Test
    public void changePasswordChecksAndWrongCurrentPassword() {
        String email = newPlayer();
        startInLobby(email, "secret1");
        tapDrawer(R.id.settings);
        waitForScreen(FragmentSettings.class);
        tap(R.id.change_password);
        waitForScreen(FragmentChangePassword.class);
        // A 3-letter current password is refused locally, before the new-password fields are
        // checked.
        type(R.id.oldPassword, "abc");
        tap(R.id.confirm);
        assertEquals("Password must be greater than 4 characters", errorOf(R.id.oldPassword));
        type(R.id.oldPassword, "secret1");
        type(R.id.newPassword, "secret2");
        type(R.id.confirmNewPassword, "secret3");
        tap(R.id.confirm);
        // A mismatch between the new password and its confirmation is reported on the new-password
        // field.
        assertEquals("Passwords must match", errorOf(R.id.newPassword));
        // With the confirmation matching again, only the wrong current password is left, so the
        // request reaches the server and is refused with a toast.
        type(R.id.oldPassword, "not-mine");
        type(R.id.confirmNewPassword, "secret2");
        tap(R.id.confirm);
        waitForToast(string(R.string.ALERT_CHECK_PASSWORD));
        assertTrue(top() instanceof FragmentChangePassword);
        // The old password must still log in after the refused change; call fails the test on an
        // error answer.
        login(email, "secret1");
    }

    @Test
    public void refusedFacebookLoginStaysOnLaunch() {
        // Makes the next Facebook login be turned down; resetFacebook in AppTest sets it back
        // after the test.
        Session.setLoginAccepted(false);
        startAtLaunch();
        tap(R.id.facebook_login);
        waitForToast(string(R.string.ALERT_FACEBOOK_FAILED));
        assertTrue(top() instanceof FragmentLaunch);
        // The progress overlay shown for the login must be hidden again once it fails.
        assertEquals(View.GONE, activity.findViewById(R.id.act_progress).getVisibility());
        // a failure of another kind, or one that comes with no exception, also ends the wait with the message
        for (Exception failure : new Exception[]{new FacebookException("No network"), null}) {
            tap(R.id.facebook_login);
            // The helper's listener is taken by reflection from the launch fragment, so failures
            // that the Session setting cannot produce are fed straight to it.
            FacebookHelper.Listener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(top(), "facebookHelper"), "listener");
            int toasts = ShadowToast.shownToastCount();
            listener.onSessionFail(null, failure);
            assertEquals(View.GONE, activity.findViewById(R.id.act_progress).getVisibility());
            // Each failure must show exactly one more toast.
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void nationsThatFailToLoadInEditProfileKeepThePlayerSignedIn() {
        String email = toEditProfile();
        // The app is pointed at a closed port only once the player is signed in and on Edit
        // Profile, so only the nations request fails.
        serverOutOfReach();
        tap(R.id.update_nationality);
        waitForToast("Network Error");
        idleUntil("leaving the nations", () -> !(top() instanceof FragmentChooseNationality));
        assertTrue(top() instanceof FragmentEditProfile);
        // The stored email is still there, so the failed load did not sign the player out.
        assertEquals(email, UserSettings.getEmail(context()));
    }

    @Test
    public void returningFacebookPlayerFromTheAvatarScreenIsAFacebookPlayer() {
        // A fixed local Facebook user id, for which the test expects the server to already hold a
        // player.
        Session.setLocalUserId("100000000000003");
        startAtLaunch();
        // Starts as a guest, then switches to Facebook from the avatar screen and confirms with
        // Yes.
        tap(R.id.guest_login);
        tapDialog(string(R.string.LANDING_SCREEN_BTN_GUEST));
        waitForScreen(FragmentChooseAvatar.class);
        tap(R.id.avatar_facebook);
        tapDialog("Yes");
        waitForLobby();
        assertEquals("Jo", app().user.firstname);
        // After this path the stored user type must be facebook, not guest.
        assertEquals("facebook", UserSettings.getUserType(context()));
        tapDrawer(R.id.edit_profile);
        waitForScreen(FragmentEditProfile.class);
        // A Facebook player gets no button to upgrade to Facebook.
        assertEquals(View.GONE, view(R.id.upgrade_facebook).getVisibility());
        // openChallengeMenu launches the activity again, so the friends picker is reached from a
        // fresh start with the stored session.
        openChallengeMenu();
        click(R.id.facebook_friends);
        waitForScreen(FragmentSelectFriend.class);
    }
}
