/*
 * Helpers for the account tests that act on the view of the fragment on top rather than the whole
 * window, so a missing view fails with the screen's name. Waits poll the looper through idleUntil
 * until a text, a toast or an enabled button shows that data has arrived. Players and guests are
 * made by sending the app's own signup requests straight to the queue. Guest credentials are
 * written to the app's private files named email and password.
 */
package com.cysalor.sssq.accounts;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysalor.sssq.AppTest;
import com.cysalor.sssq.R;
import com.cysalor.sssq.fragments.accounts.FragmentChooseAvatar;
import com.cysalor.sssq.fragments.accounts.FragmentChooseTeam;
import com.cysalor.sssq.fragments.accounts.FragmentCreateAccount;
import com.cysalor.sssq.fragments.accounts.FragmentEditProfile;
import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.models.Team;
import com.cysalor.sssq.models.WSGuestUser;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestPostGuestUser;
import com.cysalor.sssq.webservice.RequestPostUser;
import com.facebook.Session;
import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.redwind.rwvolley.toolbox.RWVolley;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Set;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the account tests: tapping and typing on the top screen, fresh players, stored guest credentials. */
abstract class AccountsBase extends AppTest {

    protected String string(int id) {
        return context().getString(id);
    }

    protected View view(int id) {
        // Searches only the top fragment's view, so views of the drawer or of screens underneath
        // are not found; top() must have a view, or this throws.
        View v = top().getView().findViewById(id);
        assertNotNull("view " + context().getResources().getResourceEntryName(id) + " on " + top(), v);
        return v;
    }

    protected void tap(int id) {
        view(id).performClick();
        idleUntil("the tap", () -> true);
    }

    /** Types into the field and clears its error, so that each check reads the error of its own tap. */
    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        ((EditText) view(id)).setError(null);
    }

    /**
     * Unlike AppTest.text, this reads from the top fragment and fails with its name when the view
     * is missing.
     */
    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected CharSequence errorOf(int id) {
        // Null when the field shows no error, which is also what type leaves behind.
        return ((EditText) view(id)).getError();
    }

    protected void tapDrawer(int id) {
        // Drawer items are not part of the top fragment's view, so they are looked up from the
        // activity's drawer; the click is made without running the looper.
        activity.findViewById(R.id.act_drawer).findViewById(id).performClick();
    }

    /** Picks the item shown as text in the open SelectDialog. */
    protected void select(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must hold an account_list; for any other dialog the lookup gives null
        // and the loop fails.
        ListView list = (ListView) dialog.findViewById(R.id.account_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their toString, and the first match wins. performItemClick gets
            // no row view and uses the position as the row id.
            if (text.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail(text + " is not offered");
    }

    /** The id of the team the team picker shows. */
    protected String teamShown() {
        // The picker shows only the full name, so the id comes from matching that name against the
        // app's loaded teams; with a repeated name, the first one in the list wins.
        for (Team team : app().teams)
            if (team.team_name_full.equals(text(R.id.team_name)))
                return team.team_id;
        throw new AssertionError("no team named " + text(R.id.team_name));
    }

    protected void waitForTeams() {
        // The confirm button is treated as the sign that the teams are loaded.
        idleUntil("the teams", () -> view(R.id.confirm).isEnabled());
    }

    protected void waitForNations(String preselected) {
        idleUntil("the nations", () -> preselected.equals(text(R.id.btn_select_nation_choose)));
    }

    protected void waitForToast(final String text) {
        // Only the latest toast is compared, so a toast with the same text shown earlier ends the
        // wait at once, as long as no other toast came after it.
        idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** From the launch screen, fills in the registration form (password "secret1") and goes on to the avatar screen. */
    protected void fillRegistration(String firstName, String lastName, String email) {
        startAtLaunch();
        tap(R.id.createAccount);
        waitForScreen(FragmentCreateAccount.class);
        type(R.id.editFirstName, firstName);
        type(R.id.editLastName, lastName);
        type(R.id.editEmail, email);
        type(R.id.editPassword, "secret1");
        // Valid fields lead on to the avatar screen; a refusal here times out the wait below,
        // naming the screen it stopped on.
        tap(R.id.confirm);
        waitForScreen(FragmentChooseAvatar.class);
    }

    /** From the nationality screen on to the team picker, once its teams are loaded. */
    protected void continueToTeams() {
        tap(R.id.btn_select_nation_continue);
        waitForScreen(FragmentChooseTeam.class);
        waitForTeams();
    }

    protected void startAtLaunch() {
        launch();
        waitForScreen(FragmentLaunch.class);
    }

    protected void startInLobby(String email, String password) {
        // login stores the token and session before the launch, so the launch goes on to the lobby
        // rather than the launch screen.
        login(email, password);
        launchToLobby();
    }

    /** A fresh player signed in and on Edit Profile; returns its email. */
    protected String toEditProfile() {
        String email = newPlayer();
        startInLobby(email, "secret1");
        tapDrawer(R.id.edit_profile);
        waitForScreen(FragmentEditProfile.class);
        return email;
    }

    protected static String newEmail() {
        return "p" + System.nanoTime() + "@example.com";
    }

    /** Registers a fresh email player through the app's own RequestPostUser and returns its email (password "secret1"). */
    protected String newPlayer() {
        return newPlayer(newEmail());
    }

    /**
     * Unlike AppTest.register, this sends the request with the stored device id and returns only
     * the email; an error answer fails the test.
     */
    protected String newPlayer(String email) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", "secret1");
        body.addProperty("firstname", "Robin");
        body.addProperty("lastname", "Hale");
        body.addProperty("avatar", "maleTwo");
        body.addProperty("team_id", "LIV");
        body.addProperty("nation_id", "ENG");
        final WSUser[] user = new WSUser[1];
        RWVolley.getRequestQueueFromApplication(context()).add(new RequestPostUser(error -> fail("signup: " + error),
                response -> user[0] = response, body, UserSettings.getDeviceID(context())));
        idleUntil("signup", () -> user[0] != null);
        return email;
    }

    /** Creates a guest through RequestPostGuestUser and stores its credentials in the files the launch screen reads. */
    protected WSGuestUser storedGuest() throws IOException {
        final WSGuestUser[] guest = new WSGuestUser[1];
        RWVolley.getRequestQueueFromApplication(context()).add(new RequestPostGuestUser(error -> fail("guest: " + error),
                response -> guest[0] = response, UserSettings.getDeviceID(context())));
        idleUntil("guest signup", () -> guest[0] != null);
        // The server's generated email and temporary password are stored as a returning guest's
        // login.
        write("email", guest[0].model.email);
        write("password", guest[0].temp_password);
        return guest[0];
    }

    protected void write(String file, String text) throws IOException {
        // Mode 0 is Context.MODE_PRIVATE, which replaces whatever the file held before.
        try (FileOutputStream out = context().openFileOutput(file, 0)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    protected boolean stored(String file) {
        // Tells whether the file exists in the app's files directory, whatever it holds.
        return new File(context().getFilesDir(), file).exists();
    }
}
