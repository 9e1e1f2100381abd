package com.cysalor.sssq.lobby;

import android.content.Context;
import android.os.Looper;

import com.cysalor.sssq.AppTest;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.Api;
import com.cysalor.sssq.webservice.RequestLogin;
import com.cysalor.sssq.webservice.RequestPostUser;
import com.google.gson.JsonObject;
import com.redwind.rwvolley.toolbox.RWVolley;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

import gameserver.GameServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the lobby tests: a fresh player signed in, the player as the server keeps it, the loaded lobby. */
public abstract class LobbyAppTest extends AppTest {
    /**
     * The password every login in these tests uses, the seed players' included.
     */
    static final String PASSWORD = "password1";

    /** Registers a new player (team LIV, nation ENG) and stores the session, visited today. Returns the email. */
    protected String signedIn(String firstname) {
        String email = register(firstname).email;
        login(email, PASSWORD);
        return email;
    }

    /** The player's state on the server, read through a fresh login. */
    protected WSUser onServer(String email) {
        // A one-element array, so the listener lambda can hand back the response.
        final WSUser[] user = new WSUser[1];
        RWVolley.getRequestQueueFromApplication(context()).add(new RequestLogin(error -> fail("login: " + error),
                response -> user[0] = response, email, PASSWORD, "check-" + System.nanoTime()));
        // Stays null until the response arrives; an error response fails the test at once.
        idleUntil("server state", () -> user[0] != null);
        return user[0];
    }

    /** Launches the app with the stored session and waits for the lobby's data. */
    protected FragmentLobby lobby() {
        launchToLobby();
        idle(1000);                                           // the coins and XP awarded on loading reach the screen
        return (FragmentLobby) top();
    }

    protected void idle(long millis) {
        // Moves the main looper's clock forward and runs what falls due; it does not sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

}
