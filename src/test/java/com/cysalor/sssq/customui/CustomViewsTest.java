/*
 * Checks custom views one at a time: each is made in code, set as the content of a plain Activity,
 * and driven by moving the paused main looper's clock with idle. The timed views (the match-ball
 * countdown, the penalty timer and the ticker) are tested by advancing virtual time and reading
 * their text or flags. The jersey is tested by drawing it into a bitmap with native graphics.
 * JUnit makes a new instance for each test, so each test gets its own controller and activity.
 */
package com.cysalor.sssq.customui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.models.Team;
import com.cysalor.sssq.models.TickerMessage;
import com.cysalor.sssq.models.WSUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The custom views on input that no screen reaches with the stand-in's data (the device's time zone, a three-digit team
 * colour, a paused penalty clock, breaking news, a view made in code), each in an activity of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    /**
     * setup takes the activity through create, start and resume before any view is added.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();

    /**
     * Setting the view as content attaches it to the activity's window before the test drives it.
     */
    private <V extends View> V shown(V view) {
        activity.setContentView(view);
        return view;
    }

    /**
     * Advances the main looper's clock by time, running each callback that falls due.
     */
    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void matchBallCountdownShowsTheTimeLeftInAHalfHourZone() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));   // UTC+5:30
        try {
            MatchBallView balls = shown(new MatchBallView(activity));
            balls.startTimer(125000);
            // 125000 ms is 2 minutes 5 seconds, so the text must read 02:05 with no trace of the
            // zone's half-hour offset.
            idle(Duration.ofMillis(10));
            assertEquals("02:05", balls.getText().toString());
        } finally {
            // The default zone is JVM-wide, so it is put back even when the assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void penaltyTimerResumesWithTheTimeItHadLeft() {
        Timer timer = shown(new Timer(activity));
        timer.setDuration(Timer.PENALTIES, 10);                     // match_speed 1000: ten seconds
        timer.start();
        // The asserts expect whole-second steps: 3500 ms covers three ticks and leaves 7000 ms;
        // after resuming, 1500 ms covers one more tick and the text reads 6".
        idle(Duration.ofMillis(3500));
        timer.pause();
        assertEquals(7000, timer.getTimeLeft());
        timer.resume();
        idle(Duration.ofMillis(1500));
        assertEquals("6\"", ((TextView) timer.findViewById(R.id.time_text)).getText().toString());
    }

    @Test
    public void squareRichImageMadeInCodeTakesItsTexts() {
        // Made with only a context, the view still has its inner text views to take the texts.
        SquareRichImage item = shown(new SquareRichImage(activity));
        item.setTopText("50/50");
        item.setBottomText("x3");
        assertEquals("50/50", ((TextView) item.findViewById(R.id.rich_square_top_text)).getText().toString());
    }

    @Test
    public void breakingNewsBeforeAnyMessagesEndsQuietly() {
        Ticker ticker = shown(new Ticker(activity));
        // A breaking item set before any messages must end after its ten minutes without failing
        // on the empty list.
        ticker.setBreakingNews("Goal");
        idle(Duration.ofMinutes(10).plusSeconds(2));                 // the normal ticker comes back, with nothing to show
        assertFalse(ticker.isBreakingNews);
    }

    @Test
    public void secondBreakingNewsKeepsItsTenMinutesAndTheTickerStopsWithItsView() {
        ((SkySportsApp) activity.getApplication()).user = new WSUser();
        ((SkySportsApp) activity.getApplication()).user.firstname = "Ann";
        Ticker ticker = shown(new Ticker(activity));
        TickerMessage message = new TickerMessage();
        message.title = "RESULTS";
        message.text = "Ann 2:1 Bo";
        ticker.setMessages(new ArrayList<>(Collections.singletonList(message)));
        ticker.setBreakingNews("First");
        idle(Duration.ofMinutes(5));
        // The second item, set 5 minutes in, restarts the ten minutes: 5 minutes 2 seconds later
        // it still shows, and 5 more minutes end it.
        ticker.setBreakingNews("Second");
        idle(Duration.ofMinutes(5).plusSeconds(2));
        assertTrue(ticker.isBreakingNews);
        idle(Duration.ofMinutes(5));
        assertFalse(ticker.isBreakingNews);
        // After the breaking news the ticker keeps its runnable posted; destroying the activity
        // must remove it.
        assertTrue(ticker.handler.hasCallbacks(ticker.runnable));

        controller.pause().stop().destroy();
        assertFalse(ticker.handler.hasCallbacks(ticker.runnable));
    }

    /** A black kit (translucent paints) given as three-digit colours, drawn twice over the same cache. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void jerseyTakesThreeDigitColoursAndDrawsTheSameEachTime() {
        Bitmap shape = Bitmap.createBitmap(8, 8, Bitmap.Config.ALPHA_8);    // the art is blank: an opaque shirt and a white texture
        shape.eraseColor(Color.BLACK);
        Bitmap texture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        texture.eraseColor(Color.WHITE);
        ((SkySportsApp) activity.getApplication()).getMaskCache().put(R.drawable.jersey_base, shape);
        ((SkySportsApp) activity.getApplication()).getMaskCache().put(R.drawable.jersey_texture, texture);

        Team kit = new Team();
        // Every colour is given in the three-digit form, #000 or #FFF.
        kit.shirt_primary = kit.shirt_secondary = kit.collar_trim = "#000";
        kit.sleeve_primary = kit.sleeve_secondary = "#FFF";
        JerseyView jersey = new JerseyView(activity);
        jersey.setJersey(kit);
        jersey.layout(0, 0, 40, 40);
        Bitmap screen = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        jersey.draw(new Canvas(screen));
        int first = screen.getPixel(20, 20);
        // Clearing the bitmap makes the second pixel come from the second draw alone, over the
        // same cache.
        screen.eraseColor(Color.TRANSPARENT);
        jersey.draw(new Canvas(screen));
        assertEquals(Integer.toHexString(first), Integer.toHexString(screen.getPixel(20, 20)));
        // A nonzero alpha shows that the centre was painted at all.
        assertTrue(Color.alpha(first) > 0);
    }
}
