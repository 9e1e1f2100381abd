package com.cysalor.sssq;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.content.Context;

import com.cysalor.sssq.activities.ActivityMain;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestLogin;
import com.redwind.rwvolley.toolbox.RWVolley;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the real ActivityMain against the game server stand-in, started once on the port of the server_url setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static GameServer server;
    protected ActivityMain activity;

    @Before
    public void startServer() {
        if (server == null) {
            server = new GameServer(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
            server.start();
        }
    }

    protected ActivityMain launch() {
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        return activity;
    }

    /** Runs the main looper, letting its clock and the real network go on, until the condition holds. */
    protected void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("Timed out waiting for " + what + " on " + top());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected Fragment top() {
        return activity == null ? null : activity.getSupportFragmentManager().findFragmentById(R.id.act_content);
    }

    /** Logs a seeded or registered player in through the app's own RequestLogin and stores the session as the app does. */
    protected WSUser login(String email, String password) {
        final Context context = RuntimeEnvironment.getApplication();
        final WSUser[] user = new WSUser[1];
        RWVolley.getRequestQueueFromApplication(context).add(new RequestLogin(error -> fail("login: " + error),
                response -> user[0] = response, email, password, UserSettings.getDeviceID(context)));
        idleUntil("login", () -> user[0] != null);
        UserSettings.setLoginResponse(context, user[0], email, password);
        UserSettings.setToken(context, user[0].token);
        UserSettings.setUserType(context, "email");
        UserSettings.setDateVisited(context, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        return user[0];
    }

    protected SkySportsApp app() {
        return (SkySportsApp) RuntimeEnvironment.getApplication();
    }

    protected void waitForScreen(final Class<? extends Fragment> screen) {
        idleUntil(screen.getSimpleName(), () -> screen.isInstance(top()) && top().getView() != null);
    }

    protected static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
