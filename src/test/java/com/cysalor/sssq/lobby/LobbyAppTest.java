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

/**
 * Shared by the lobby tests. The game server stand-in runs on a free port of 127.0.0.1 that the app is pointed at
 * (other test JVMs on this machine may hold the port of the server_url setting).
 */
public abstract class LobbyAppTest extends AppTest {
    static GameServer ownServer;
    static String ownUrl;
    static final String PASSWORD = "password1";

    @Before
    @Override
    public void startServer() {
        if (ownServer == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ownServer = new GameServer(port);
            ownServer.start();
            ownUrl = "http://127.0.0.1:" + port;
        }
        server = ownServer;
        // frames come as the tests move the clock on: the endless animations (daily bonus, glints) can't hold the looper
        ShadowChoreographer.setPaused(true);
        Api.setUrls(ownUrl, ownUrl + "/graph");
    }

    /** Registers a new player (team LIV, nation ENG) and stores the session, visited today. Returns the email. */
    protected String register(String firstname) {
        final String email = firstname.toLowerCase() + System.nanoTime() + "@example.com";
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", PASSWORD);
        body.addProperty("firstname", firstname);
        body.addProperty("lastname", "Tester");
        body.addProperty("team_id", "LIV");
        body.addProperty("nation_id", "ENG");
        body.addProperty("avatar", "maleOne");
        final WSUser[] user = new WSUser[1];
        RWVolley.getRequestQueueFromApplication(context()).add(new RequestPostUser(error -> fail("signup: " + error),
                response -> user[0] = response, body, UserSettings.getDeviceID(context())));
        idleUntil("signup", () -> user[0] != null);
        login(email, PASSWORD);
        return email;
    }

    /** The player's state on the server, read through a fresh login. */
    protected WSUser onServer(String email) {
        final WSUser[] user = new WSUser[1];
        RWVolley.getRequestQueueFromApplication(context()).add(new RequestLogin(error -> fail("login: " + error),
                response -> user[0] = response, email, PASSWORD, "check-" + System.nanoTime()));
        idleUntil("server state", () -> user[0] != null);
        return user[0];
    }

    /** Launches the app with the stored session and waits for the lobby's data. */
    protected FragmentLobby lobby() {
        launch();
        waitForScreen(FragmentLobby.class);
        idleUntil("the lobby's data", () -> app().initialised);
        idle(1000);                                           // the coins and XP awarded on loading reach the screen
        return (FragmentLobby) top();
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
