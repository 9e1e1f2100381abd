/*
 * Checks the two ways the app's start can go. With nothing stored, the launch screen comes up with
 * its four sign-in buttons, each with a click listener. With a session stored through login before
 * the launch, the lobby comes up with the player, teams and cups the app loaded from the server.
 */
package com.cysalor.sssq;

import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.zendenia.internal.tests.RWActivtyTestCase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class StartTest extends AppTest {

    @Test
    public void freshInstallLandsOnLaunchScreenWithItsButtons() {
        launch();
        waitForScreen(FragmentLaunch.class);
        RWActivtyTestCase.assertViewsNotNull(activity, R.id.email_login, R.id.facebook_login, R.id.createAccount, R.id.guest_login);
        RWActivtyTestCase.assertHasOnClickListener(activity, R.id.email_login, R.id.facebook_login, R.id.createAccount, R.id.guest_login);
    }

    @Test
    public void storedTokenLandsOnLobbyFilledFromServer() {
        login("sam@example.com", "password1");
        launch();
        waitForLobby();
        assertEquals("Sam", app().user.firstname);
        assertFalse(app().teams.isEmpty());
        assertFalse(app().cups.isEmpty());
    }
}
