/*
 * Base activity for the game screens. onCreate sets up the drawer (locked shut), progress view,
 * ticker, background video, sound pool and Games client, and starts billing once per process;
 * onDestroy cancels the timers, releases the sound pool and disconnects the client. Screens move
 * through pushNextFragment, popFragment and popAll on the back stack, and onBackPressed asks the
 * top FragmentMain before popping or finishing. Match-ball state lives in SkySportsApp (matchball,
 * matchballUnlimited); the two countdown timers update it and report through Bundles posted to
 * matchBallCountHandler. startPurchase runs a Play purchase, then a server request, then copies
 * the server's answer into app.user.
 */
package com.cysalor.sssq.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysalor.sssq.R;
import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.billing.CoinPurchase;
import com.cysalor.sssq.customui.Ticker;
import com.cysalor.sssq.customui.dialog.SkySportsDialog;
import com.cysalor.sssq.fragments.dialogs.FragmentDialog;
import com.cysalor.sssq.fragments.launch.FragmentLaunch;
import com.cysalor.sssq.fragments.lobby.FragmentLobby;
import com.cysalor.sssq.fragments.util.FragmentMain;
import com.cysalor.sssq.helpers.Constants;
import com.cysalor.sssq.helpers.FacebookHelper;
import com.cysalor.sssq.models.WSShopItem;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.AppSettings;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.RequestPostPurchase;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.gson.JsonObject;
import com.inappbilling.util.Purchase;
import com.redwind.rwvolley.toolbox.RWVolley;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The host every fragment talks to through FragmentMain.getInterface(): fragment stack, progress, toasts,
 * ticker, drawer, sounds, background video, analytics, achievements, sharing, match-ball counters and purchases.
 */
public class ActivityBackground extends FragmentActivity
{
    /**
     * Sounds are numbered 1..SOUND_COUNT, so the arrays below have SOUND_COUNT + 1 slots and index
     * 0 is never used.
     */
    private static final int SOUND_COUNT = 26;

    public Ticker ticker;
    /**
     * Replaced by each startCounter call, which cancels the previous one first; onDestroy cancels
     * whatever is left.
     */
    public CountDownTimer matchBallCounter;
    /**
     * Created on the thread that runs onCreate. It is public and sendMatchBallMessage reads the
     * field at send time, so messages go to whichever Handler the field holds at that moment.
     */
    public Handler matchBallCountHandler = new Handler();
    /**
     * Load id of sound 1, or -1 when sound_1 does not exist. It is set in loadSounds.
     */
    public int home_entry = -1;

    private CountDownTimer unlimitedCounter;
    private DrawerLayout drawerLayout;
    private View progressView;
    private VideoView videoView;
    private SoundPool soundPool;
    /**
     * soundIds[i] is the SoundPool load id of sound i, or 0 when its resource is missing.
     * streamIds[i] is the stream of the latest play of sound i, or 0 when it has never played or
     * has been stopped.
     */
    private int[] soundIds = new int[SOUND_COUNT + 1];
    private int[] streamIds = new int[SOUND_COUNT + 1];
    private GoogleApiClient achievementClient;
    /**
     * Set at the start of onDestroy so that callbacks arriving later, such as the network-error OK
     * button, can see the activity is gone and do nothing.
     */
    private boolean onDestroyCalled = false;
    /**
     * Static, so it outlives activity recreation, and setupHelper runs at most once per process.
     */
    private static boolean billingSetUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.act_drawer_layout);
        ticker = (Ticker) findViewById(R.id.act_ticker);
        progressView = findViewById(R.id.act_progress);
        videoView = (VideoView) findViewById(R.id.act_video);
        // The drawer starts locked closed; screens that want it call unLockDrawer.
        lockDrawer();

        loadSounds();
        setupVideo();

        // Only built here. connectAchievementClient connects it, and incrementAchievement and
        // unlockAchievement do nothing until it is connected.
        achievementClient = new GoogleApiClient.Builder(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();

        if (!billingSetUp)
        {
            CoinPurchase.getInstance().setupHelper();
            billingSetUp = true;
        }
    }

    @Override
    protected void onDestroy()
    {
        onDestroyCalled = true;
        if (matchBallCounter != null)
            matchBallCounter.cancel();
        if (unlimitedCounter != null)
            unlimitedCounter.cancel();
        if (soundPool != null)
            soundPool.release();
        // disconnect is called whether or not connectAchievementClient was ever used.
        achievementClient.disconnect();
        super.onDestroy();
    }

    public boolean isOnDestroyCalled()
    {
        return onDestroyCalled;
    }

    // ---------------------------------------------------------------- fragment stack

    /**
     * Shows a new instance of cls, tagged with its class name, on top of the stack. Every push goes on the back
     * stack, so popFragment/popAll can take it off again. The FragmentDialog screens are laid over the current
     * screen instead of replacing it.
     */
    public void pushNextFragment(Class<? extends Fragment> cls, Bundle args, boolean animate)
    {
        // args become the fragment's arguments; null gives a fragment with no arguments.
        Fragment fragment = Fragment.instantiate(this, cls.getName(), args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // FragmentDialog subclasses are added on top, so the screen underneath stays in the
        // container. Every other class replaces the container's content.
        if (FragmentDialog.class.isAssignableFrom(cls))
            transaction.add(R.id.act_content, fragment, cls.getName());
        else
            transaction.replace(R.id.act_content, fragment, cls.getName());
        // The back-stack entry name and the fragment tag are both the class name.
        transaction.addToBackStack(cls.getName());
        // Allows a push after onSaveInstanceState, for example from a network callback, without
        // throwing. The price is that the transaction can be lost if the state is later restored.
        transaction.commitAllowingStateLoss();
    }

    public void popFragment()
    {
        getSupportFragmentManager().popBackStack();
    }

    public void popAll()
    {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry and empties the back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void onBackPressed()
    {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.act_content);
        // A FragmentMain that returns false consumes the press, and nothing else happens.
        if (top instanceof FragmentMain && !((FragmentMain) top).onBackPressed())
            return;

        // With only one entry left, popping would empty the screen, so the activity finishes
        // instead. Example: splash then lobby gives a count of 2, so one press pops back to splash
        // and the next press finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1)
            popFragment();
        else
            finish();
    }

    // ---------------------------------------------------------------- screen chrome

    // also called from background work (FragmentChooseAvatar's update task): the view changes on the UI thread
    public void showProgress(final boolean show)
    {
        // runOnUiThread runs at once when already on the UI thread and otherwise posts to it, so
        // callers on any thread get the view change on the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressView != null)
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void showTicker(boolean show)
    {
        if (ticker != null)
            ticker.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void throwNetworkError()
    {
        SkySportsDialog dialog = new SkySportsDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.act_network_error_title));
        dialog.setMessage(getString(R.string.ALERT_CONNECTION_FAILED));
        dialog.setPositiveButton(getString(R.string.act_ok), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The click can arrive after the activity is destroyed; fragment transactions are
                // skipped then.
                if (isOnDestroyCalled())
                    return;
                // Clears all screens first. It then goes to the lobby with networkError=true once
                // the app is initialised, or back to FragmentLaunch if it is not.
                popAll();
                if (((SkySportsApp) getApplication()).initialised)
                {
                    Bundle args = new Bundle();
                    args.putBoolean("networkError", true);
                    pushNextFragment(FragmentLobby.class, args, false);
                }
                else
                {
                    pushNextFragment(FragmentLaunch.class, null, false);
                }
            }
        }, true);
        dialog.show();
    }

    public String addCommasToNumber(int number)
    {
        // Locale.UK always groups with commas, whatever the device locale: 1234567 becomes
        // "1,234,567".
        return NumberFormat.getNumberInstance(Locale.UK).format(number);
    }

    public void scaleBounceAnim(View view)
    {
        // Grows from 80% to full size around the view's own centre (pivots at 0.5 of itself). The
        // bounce interpolator makes it rebound at the end of the 400 ms.
        ScaleAnimation bounce = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bounce.setDuration(400);
        bounce.setInterpolator(new BounceInterpolator());
        view.startAnimation(bounce);
    }

    public void toggleFadeView(boolean show, final View view)
    {
        if (show)
        {
            // The view is made visible before fading in; otherwise the animation would not be
            // seen.
            view.setVisibility(View.VISIBLE);
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            view.startAnimation(fadeIn);
        }
        else
        {
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(300);
            fadeOut.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Hidden only after the fade-out ends, and set INVISIBLE rather than GONE, so
                    // the layout keeps its space.
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
            view.startAnimation(fadeOut);
        }
    }

    // ---------------------------------------------------------------- drawer

    public DrawerLayout getDrawerLayout()
    {
        return drawerLayout;
    }

    public void openDrawer()
    {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer()
    {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void lockDrawer()
    {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unLockDrawer()
    {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    // ---------------------------------------------------------------- sounds and video

    /**
     * Sound n is the raw resource "sound_n" (1..26); 17 is the in-match loop. home_entry keeps the id of
     * sound 1 (the intro) or -1 when it is missing.
     */
    @SuppressWarnings("deprecation")
    private void loadSounds()
    {
        // At most 4 sounds play at the same time on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        for (int i = 1; i <= SOUND_COUNT; i++)
        {
            // getIdentifier returns 0 when no raw resource named sound_i exists. That slot then
            // stays 0, and playSound skips it.
            int resId = getResources().getIdentifier("sound_" + i, "raw", getPackageName());
            soundIds[i] = resId != 0 ? soundPool.load(this, resId, 1) : 0;
        }
        home_entry = soundIds[1] != 0 ? soundIds[1] : -1;
    }

    public void playSound(int index)
    {
        // Returns without playing when the index is out of range, the sound is missing, or sound
        // is turned off in AppSettings.
        if (index < 1 || index > SOUND_COUNT || soundIds[index] == 0 || !AppSettings.getSoundPref(this))
            return;
        // A loop value of -1 repeats sound 17 until stopSound(17) is called; every other sound
        // plays once. Only the latest stream of each sound is remembered.
        streamIds[index] = soundPool.play(soundIds[index], 1f, 1f, 1, index == 17 ? -1 : 0, 1f);
    }

    public void stopSound(int index)
    {
        if (index < 1 || index > SOUND_COUNT || streamIds[index] == 0)
            return;
        soundPool.stop(streamIds[index]);
        // Reset to 0 so that a second stopSound for the same index returns early.
        streamIds[index] = 0;
    }

    /** The looping background video is the raw resource "background" (none shown when it is missing). */
    private void setupVideo()
    {
        // A return of 0 means there is no "background" raw resource; the view then keeps its
        // layout visibility and no video is set.
        int resId = getResources().getIdentifier("background", "raw", getPackageName());
        if (resId == 0)
            return;
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Looping is set each time the player is prepared, so the video repeats endlessly.
                mp.setLooping(true);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                // On a playback error the view is hidden. Returning true marks the error as
                // handled, so VideoView shows no error dialog of its own.
                videoView.setVisibility(View.GONE);
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + resId));
        videoView.setVisibility(View.VISIBLE);
    }

    public void stopVideo()
    {
        // Visibility marks whether a video is set up and still usable; stopVideo and restartVideo
        // both do nothing while it is hidden.
        if (videoView.getVisibility() == View.VISIBLE)
            videoView.pause();
    }

    public void restartVideo()
    {
        if (videoView.getVisibility() == View.VISIBLE)
        {
            videoView.seekTo(0);
            videoView.start();
        }
    }

    // ---------------------------------------------------------------- analytics

    public void postAnalytics(String event)
    {
        ((SkySportsApp) getApplication()).getTracker(SkySportsApp.TrackerName.APP_TRACKER)
                .send(new HitBuilders.EventBuilder()
                        .setCategory("event")
                        .setAction(event)
                        .build());
    }

    /**
     * Sends category = type, action = event, label "amount N" and value = price. For example,
     * amount 500 and price 99 give label "amount 500" and value 99.
     */
    public void postAnalytics(String event, String type, int amount, int price)
    {
        ((SkySportsApp) getApplication()).getTracker(SkySportsApp.TrackerName.APP_TRACKER)
                .send(new HitBuilders.EventBuilder()
                        .setCategory(type)
                        .setAction(event)
                        .setLabel("amount " + amount)
                        .setValue(price)
                        .build());
    }

    // ---------------------------------------------------------------- achievements

    public GoogleApiClient getAchievementClient()
    {
        return achievementClient;
    }

    public void connectAchievementClient()
    {
        // Skipped while connected or connecting, so repeated calls do not start a second
        // connection.
        if (!achievementClient.isConnected() && !achievementClient.isConnecting())
            achievementClient.connect();
    }

    public void incrementAchievement(String achievementId)
    {
        // Calls made while not connected are dropped, not queued.
        if (achievementClient.isConnected())
            Games.Achievements.increment(achievementClient, achievementId, 1);
    }

    public void unlockAchievement(String achievementId)
    {
        if (achievementClient.isConnected())
            Games.Achievements.unlock(achievementClient, achievementId);
    }

    // ---------------------------------------------------------------- sharing

    /** Facebook feed post: logs in through FacebookHelper when needed, then opens the feed dialog. */
    public void publishFeedDialog(final String text, final String imageUrl)
    {
        // A new helper each call. The feed dialog opens only after the helper reports a session
        // through onSessionReady.
        FacebookHelper facebookHelper = new FacebookHelper(this);
        facebookHelper.setListener(new FacebookHelper.Listener()
        {
            @Override
            public void onSessionReady(Session session)
            {
                Bundle params = new Bundle();
                params.putString("name", getString(R.string.app_name));
                params.putString("description", text);
                params.putString("picture", imageUrl);
                new WebDialog.FeedDialogBuilder(ActivityBackground.this, session, params).build().show();
            }

            @Override
            public void onSessionFail(Session session, Exception exception)
            {
                showToast(getString(R.string.ALERT_FACEBOOK_FAILED));
            }
        });
        // Logs in asking for the permissions listed in the fb_perms array; the listener above
        // receives the result.
        facebookHelper.attemptLoginForPermissions(R.array.fb_perms);
    }

    public void genericShare(String text)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser makes the system ask for a target app each time.
        startActivity(Intent.createChooser(share, getString(R.string.act_share_title)));
    }

    // ---------------------------------------------------------------- match balls

    private void sendMatchBallMessage(long timeLeft)
    {
        SkySportsApp app = (SkySportsApp) getApplication();
        Bundle data = new Bundle();
        data.putLong("timeleft", timeLeft);
        // The ball count is added only when timeLeft is 0 and a matchball record exists. A
        // non-zero timeLeft means the player has no balls and a countdown should be shown.
        if (timeLeft == 0 && app.matchball != null)
            data.putLong("matchballs", app.matchball.amount);
        Message message = matchBallCountHandler.obtainMessage();
        message.setData(data);
        matchBallCountHandler.sendMessage(message);
    }

    /**
     * Counts down to next (epoch ms), the time the next match ball is due. The handler gets "timeleft" each
     * second while the player has no ball left, otherwise the ball count; when the time is up a ball is added
     * and the count restarts until the player holds the maximum.
     */
    public void startCounter(long next)
    {
        // Only one match-ball timer runs at a time.
        if (matchBallCounter != null)
            matchBallCounter.cancel();

        // A time already past gives 0 ms, so onFinish follows almost at once. Example: next = now
        // + 90000 gives about 90 ticks, one per second.
        matchBallCounter = new CountDownTimer(Math.max(0, next - System.currentTimeMillis()), 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                SkySportsApp app = (SkySportsApp) getApplication();
                // Nothing is sent while balls are unlimited or before any matchball record exists.
                if (app.matchball == null || app.matchballUnlimited)
                    return;
                // With 0 balls the remaining milliseconds are sent; otherwise 0 is sent, which
                // makes the message carry the ball count.
                sendMatchBallMessage(app.matchball.amount == 0 ? millisUntilFinished : 0);
            }

            @Override
            public void onFinish()
            {
                SkySportsApp app = (SkySportsApp) getApplication();
                if (app.matchball == null)
                    return;
                // One ball is added, but never past max.
                if (app.matchball.amount < app.matchball.max)
                    app.matchball.amount++;
                // Example: amount 2 and max 5 becomes 3, and the next ball is due MATCH_BALL_TIME
                // from now, so counting restarts. Going from 4 to 5 reaches max, so next is
                // cleared and counting stops.
                if (app.matchball.amount < app.matchball.max)
                {
                    app.matchball.next = System.currentTimeMillis() + Constants.MATCH_BALL_TIME;
                    // Replaces matchBallCounter while still inside this timer's onFinish; the
                    // cancel of the finished timer has no effect.
                    startCounter(app.matchball.next);
                }
                else
                {
                    app.matchball.next = 0;
                }
                // While balls are unlimited, no count is sent; the unlimited timer sends one when
                // it ends.
                if (!app.matchballUnlimited)
                    sendMatchBallMessage(0);
            }
        };
        matchBallCounter.start();
    }

    /** Keeps unlimited match balls until endTime (epoch seconds), then shows the ball count again. */
    public void startUnlimitedMatchballCounter(long endTime)
    {
        if (unlimitedCounter != null)
            unlimitedCounter.cancel();

        // endTime is in seconds, so it is scaled to milliseconds. Example: an end one hour from
        // now gives 3,600,000 ms.
        unlimitedCounter = new CountDownTimer(Math.max(0, endTime * 1000 - System.currentTimeMillis()), 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                ((SkySportsApp) getApplication()).matchballUnlimited = false;
                // Sent after the flag is cleared, so the handler gets the current ball count.
                sendMatchBallMessage(0);
            }
        };
        unlimitedCounter.start();
    }

    // ---------------------------------------------------------------- purchases

    /** Real-money purchase: Play billing first, then the game server credits the item. */
    public void startPurchase(final WSShopItem item)
    {
        // The shop item's google_iap_id is the SKU sent to Play billing.
        CoinPurchase.getInstance().purchase(this, item.google_iap_id, new CoinPurchase.OnPurchaseCoinListener()
        {
            @Override
            public void onPurchaseSuccess(Purchase purchase, String sku)
            {
                // The server is told which item was bought and its coin value.
                JsonObject body = new JsonObject();
                body.addProperty("id", item.id);
                body.addProperty("coin_value", item.coin_value);

                RequestPostPurchase request = new RequestPostPurchase(new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // This also runs when Play billing has already succeeded but the server
                        // call fails; the network-error dialog then resets navigation.
                        showProgress(false);
                        throwNetworkError();
                    }
                }, new Response.Listener<WSUser>()
                {
                    @Override
                    public void onResponse(WSUser response)
                    {
                        showProgress(false);
                        // A server-side error shows its message and leaves the local user
                        // unchanged.
                        if (response.error != null)
                        {
                            showToast(response.error.message);
                            return;
                        }
                        SkySportsApp app = (SkySportsApp) getApplication();
                        // The server's counts overwrite the local ones, not add to them.
                        app.user.coins = response.coins;
                        app.user.lifelines_50 = response.lifelines_50;
                        app.user.lifelines_experts = response.lifelines_experts;
                        app.user.lifelines_studio = response.lifelines_studio;
                        // The match-ball record is replaced only when the response includes one.
                        if (response.matchball != null)
                            app.matchball = response.matchball;
                        app.didPurchase = true;
                        playSound(21);
                        postAnalytics(item.id + "_purchased", item.type, item.amount, item.iap_value);
                        // The current screen refreshes only if it has registered updateUIHandler.
                        if (app.updateUIHandler != null)
                            app.updateUIHandler.sendEmptyMessage(0);
                    }
                }, body, UserSettings.getDeviceID(ActivityBackground.this), UserSettings.getToken(ActivityBackground.this));

                // Progress is shown before the request is queued; both the success and error
                // listeners hide it.
                showProgress(true);
                RWVolley.getRequestQueueFromApplication(ActivityBackground.this).add(request);
            }

            @Override
            public void onPurchaseFail(String sku, String errorMsg)
            {
                showToast(errorMsg);
            }
        });
    }

    /**
     * CoinPurchase sees the result first; the superclass and any subclass handling see it only
     * when CoinPurchase returns true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // CoinPurchase answers true when the billing helper did not take the result
        if (CoinPurchase.getInstance().handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
}
