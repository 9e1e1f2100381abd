package com.cysalor.sssq;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.cysalor.sssq.activities.ActivityMain;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.fragments.multiplayer.FragmentCreateMultiplayerGame;
import com.cysalor.sssq.fragments.multiplayer.FragmentMultiplayerLobby;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.Api;
import com.cysalor.sssq.webservice.RequestLogin;
import com.cysalor.sssq.webservice.RequestPostUser;
import com.facebook.Session;
import com.google.gson.JsonObject;
import com.redwind.rwvolley.toolbox.RWVolley;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import static org.junit.Assert.assertNotNull;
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
            GameServer starting = new GameServer(Uri.parse(context().getString(R.string.server_url)).getPort());
            starting.start();
            // Assigned only after start() returns, so a start that throws leaves server null and
            // the next test tries again.
            server = starting;
        }
        // frames are drawn only as the tests move the clock: the screens' glints animate for ever, and with frames
        // that move the clock themselves idling the looper would never end
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /**
     * Volley holds back a request while another one for the same URL is in flight, until that one's answer is
     * delivered on the main looper. Robolectric drops the looper's messages when a test ends, so an answer still on
     * its way would hold back every later request for that URL: let them land first.
     */
    @After
    public void deliverPendingAnswers() throws Exception {
        final Set<?> current = currentRequests();
        // Gives up quietly after 10 seconds of wall time rather than failing the test.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The set is read under its own lock, since network threads change it.
            synchronized (current) {
                if (current.isEmpty())
                    return;
            }
            // Each pass moves the looper clock 100 ms so answers get delivered, and the sleep
            // gives the network threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @After
    public void resetFacebook() {
        Session.setActiveSession(null);
        Session.setLoginAccepted(true);
        Session.setLocalUserId(Session.DEFAULT_LOCAL_USER_ID);
    }

    /** Signs the Facebook stand-in in as a new local Facebook user (reset after each test) and gives its id. */
    protected static String newFacebookUser() {
        // Gives 15-digit ids from 200000000000000 to 200099999999999, which differ from call to
        // call through nanoTime.
        String id = String.valueOf(200000000000000L + System.nanoTime() % 100000000000L);
        Session.setLocalUserId(id);
        return id;
    }

    /** The requests sent and not yet answered on the main looper. */
    private static Set<?> currentRequests() {
        // Reads Volley's private field by its name, mCurrentRequests.
        return ReflectionHelpers.getField(RWVolley.getRequestQueueFromApplication(context()), "mCurrentRequests");
    }

    /** A request of this kind is sent and its answer not yet handled on the main looper. */
    protected static boolean inFlight(Class<?> request) {
        Set<?> current = currentRequests();
        synchronized (current) {
            return current.stream().anyMatch(request::isInstance);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected SkySportsApp app() {
        return (SkySportsApp) context();
    }

    protected ActivityMain launch() {
        activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        return activity;
    }

    protected void launchToLobby() {
        launch();
        waitForLobby();
    }

    /** From a fresh launch into the lobby, on to the head-to-head lobby and its new-match menu. */
    protected void openChallengeMenu() {
        launchToLobby();
        click(R.id.friendly);
        waitForScreen(FragmentMultiplayerLobby.class);
        click(R.id.newMatch);
        waitForScreen(FragmentCreateMultiplayerGame.class);
    }

    protected void waitForLobby() {
        waitForScreen(FragmentLobby.class);
        idleUntil("the lobby's data", () -> app().initialised);
    }

    /** Runs the main looper, letting its clock and the real network go on, until the condition holds. */
    protected void idleUntil(String what, BooleanSupplier condition) {
        // A 120-second wall-clock limit. The failure names both what was awaited and the screen on
        // top.
        long end = System.currentTimeMillis() + 120000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("Timed out waiting for " + what + " on " + top());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected Fragment top() {
        // Null before launch().
        return activity == null ? null : activity.getSupportFragmentManager().findFragmentById(R.id.act_content);
    }

    protected void waitForScreen(final Class<? extends Fragment> screen) {
        // A non-null view means the fragment has built its layout, not just been added.
        idleUntil(screen.getSimpleName(), () -> screen.isInstance(top()) && top().getView() != null);
    }

    /** Draws the window frame by frame for this long of the looper's clock: view animations move on only as they are drawn. */
    protected void drawFrames(long millis) {
        View decor = activity.getWindow().getDecorView();
        // createBitmap refuses a width or height of 0, which the window has before its first
        // layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        // 17 ms steps give about 60 frames a second. The drawing rounds up, so 100 ms draws 6
        // frames and moves the clock 102 ms.
        for (long drawn = 0; drawn < millis; drawn += 17) {
            // as the window's own frames do: view animations read the drawing time from the attach info
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
    }

    /** Points the app's requests at a closed port on the server's host: each one fails as with the server out of reach. */
    protected static void serverOutOfReach() {
        // Nothing listens on port 1 there, so every connection is refused at once instead of
        // timing out.
        String closed = "http://" + Uri.parse(context().getString(R.string.server_url)).getHost() + ":1";
        Api.setUrls(closed, closed + "/graph", closed + "/assets");
    }

    /** Lets the quiz's finish slide (the pitch sliding away) end, then quits the round: back, "Yes". */
    protected void quitAfterTheFinishSlide() {
        View pitch = activity.findViewById(R.id.pitch_view);
        idleUntil("the finish slide's end", () -> {
            drawFrames(17);
            return pitch.getAnimation() != null && pitch.getAnimation().hasEnded();
        });
        activity.onBackPressed();
        tapDialog("Yes");
        drawFrames(1500);
    }

    /** A finger's tap on the window where the view lies, reaching whatever is on top there. */
    protected void tapAt(View view) {
        drawFrames(100);                                      // the screen on top laid out first
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's centre in window coordinates: at (40,100) with size 200×50 this gives
        // (140,125).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share one time and point, so the window sees a tap with no movement or long
        // press.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        drawFrames(500);
    }

    /** Sends a request built by the app's own request class and waits for its answer; an error answer fails the test. */
    protected <T> T call(BiFunction<Response.ErrorListener, Response.Listener<T>, Request<T>> make) {
        final Object[] answer = new Object[1];
        // answer[0] is set only on success. An answer that is itself null would leave the wait
        // running until its 120-second limit.
        RWVolley.getRequestQueueFromApplication(context()).add(make.apply(
                error -> fail("request failed: " + error), response -> answer[0] = response));
        idleUntil("the answer", () -> answer[0] != null);
        @SuppressWarnings("unchecked") T t = (T) answer[0];
        return t;
    }

    /** Registers a new player (email name-nanotime@example.com, password "password1", LIV, ENG); the answer holds token and player_id. */
    protected WSUser register(String name) {
        JsonObject body = new JsonObject();
        // nanoTime keeps the email new on every run: "Sam" gives "sam-<nanoTime>@example.com".
        body.addProperty("email", name.toLowerCase() + "-" + System.nanoTime() + "@example.com");
        body.addProperty("password", "password1");
        body.addProperty("firstname", name);
        body.addProperty("lastname", "Tester");
        body.addProperty("avatar", "maleOne");
        body.addProperty("team_id", "LIV");
        body.addProperty("nation_id", "ENG");
        WSUser user = call((e, l) -> new RequestPostUser(e, l, body, "device-" + name));
        // The email is copied from the request body into the answer.
        user.email = body.get("email").getAsString();
        return user;
    }

    /** Logs a player in through the app's own RequestLogin and stores the session as the app does, with today's visit. */
    protected WSUser login(String email, String password) {
        WSUser user = call((e, l) -> new RequestLogin(e, l, email, password, UserSettings.getDeviceID(context())));
        UserSettings.setLoginResponse(context(), user, email, password);
        UserSettings.setToken(context(), user.token);
        UserSettings.setUserType(context(), "email");
        // The visit is stored as a day of the year, from 1 to 366.
        UserSettings.setDateVisited(context(), Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        return user;
    }

    protected String text(int id) {
        // Throws if the id is absent or is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the view is on screen now (a screen still coming in may not hold it yet). */
    protected boolean shown(int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }

    protected void click(int id) {
        View v = activity.findViewById(id);
        assertNotNull("no view " + context().getResources().getResourceEntryName(id) + " on " + top(), v);
        v.performClick();
    }

    /** Taps the button with this text on the latest dialog. */
    protected void tapDialog(String label) {
        assertNotNull("no dialog", ShadowDialog.getLatestDialog());
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        assertNotNull("no '" + label + "' on the dialog", button);
        button.performClick();
    }

    protected static View find(View view, String label) {
        // Depth-first, giving the first match in child order. Only the match itself must be
        // VISIBLE; its parents' visibility is not checked.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString()) && view.getVisibility() == View.VISIBLE)
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }

    protected static void collectTexts(View view, List<String> texts) {
        // Unlike find, a hidden parent hides its whole subtree here.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
