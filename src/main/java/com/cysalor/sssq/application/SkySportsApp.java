/*
 * Holds the process-wide game state: data loaded by the lobby, counters for coins, XP and match
 * balls, and queues of tutorials and full-screen dialogs. onCreate stores the single instance,
 * sets the web-service URLs, registers ActivityTracker and starts Parse push. Coin, XP and
 * match-ball changes update the local user, report the change through updateOnServer and message
 * updateUIHandler so that screens redraw. Look-ups scan lists by id, and a null list means the
 * data is not loaded yet. Dialogs and deep links go through the activity that ActivityTracker last
 * saw created or resumed.
 */
package com.cysalor.sssq.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.AdX.tag.AdXConnect;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cysalor.sssq.R;
import com.cysalor.sssq.activities.ActivityBackground;
import com.cysalor.sssq.builders.TutorialBuilder;
import com.cysalor.sssq.customui.dialog.FancyDialog;
import com.cysalor.sssq.fragments.dialogs.FragmentDialog;
import com.cysalor.sssq.fragments.dialogs.FragmentDialogLevelUp;
import com.cysalor.sssq.fragments.dialogs.FragmentDialogRankUp;
import com.cysalor.sssq.fragments.shop.FragmentShop;
import com.cysalor.sssq.helpers.TutorialHelper;
import com.cysalor.sssq.models.App;
import com.cysalor.sssq.models.Banner;
import com.cysalor.sssq.models.Config;
import com.cysalor.sssq.models.Country;
import com.cysalor.sssq.models.Cup;
import com.cysalor.sssq.models.League;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.MatchBall;
import com.cysalor.sssq.models.Nation;
import com.cysalor.sssq.models.Poll;
import com.cysalor.sssq.models.Team;
import com.cysalor.sssq.models.TickerMessage;
import com.cysalor.sssq.models.Tournament;
import com.cysalor.sssq.models.WSShopItem;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.models.XPLevel;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.Api;
import com.cysalor.sssq.webservice.RequestPostPurchase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.redwind.rwvolley.toolbox.RWVolley;
import com.zalvebex.fuseapi.FuseAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class SkySportsApp extends Application {

    private static final String TAG = "SkySportsApp";

    // Game-play items of shop_game_play: what addCoins, addXP, removeMatchBall and a used lifeline change on the server.
    public static final String ITEM_COINS = "shop_id.game_play_coins";
    public static final String ITEM_XP = "shop_id.game_play_xp";
    public static final String ITEM_MATCHBALL = "shop_id.matchball_1";
    public static final String ITEM_FIFTY_FIFTY = "shop_id.50_50_1";
    public static final String ITEM_STUDIO = "shop_id.ask_the_studio_1";
    public static final String ITEM_PUNDIT = "shop_id.ask_the_pundit_1";

    /**
     * This is the key of the trackers map; getTracker creates a tracker for it on first use.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Set in onCreate, so getInstance answers null until the Application has been created.
     */
    private static SkySportsApp instance;

    // Game data, filled by the lobby --------------------------------------------------------------
    public WSUser user = new WSUser();
    /**
     * Unlike the lists below, tournaments starts empty, so getTournamentByID needs no null check.
     * The other lists stay null until loaded, and each look-up here guards against that.
     */
    public List<Tournament> tournaments = new ArrayList<Tournament>();
    public List<Cup> cups;
    public List<Team> teams;
    public List<Country> countries;
    public List<League> leagues;
    public List<TickerMessage> tickers;
    public List<Nation> nationalities;
    public List<XPLevel> xp_levels;
    public Poll poll;
    public List<WSShopItem> shop_coins;
    public List<WSShopItem> shop_lifeline;
    public List<WSShopItem> shop_question_pack;
    public List<WSShopItem> shop_matchball;
    public List<WSShopItem> shop_game_play;
    /**
     * Updated only by addXP, and only when the level table gives a level both before and after.
     */
    public XPLevel currentLevel;
    public MatchBall matchball;
    public List<Banner> banners;
    public List<Match> matches;
    public Config configuration;
    /**
     * Cache for queryFuseboxx, created on the first query.
     */
    public Map<String, String> config;
    public List<App> more_apps;
    public long lastUpdated = 0;

    // State ----------------------------------------------------------------------------------------
    public boolean initialised = false;
    /**
     * Set true by showWaitingTutorials; while it is true, no further queued tutorial is shown.
     */
    public boolean isTutorialShowing = false;
    /**
     * Set true by showWaitingDialogs; while it is true, the dialog queue waits.
     */
    public boolean isDialogShowing = false;
    /**
     * While true, showWaitingDialogs holds back the queue so that no dialog interrupts a match.
     */
    public boolean isInGame = false;
    public boolean didPurchase = false;
    public boolean firstTimeLobby = true;
    /**
     * When true, hasMatchballs answers true and removeMatchBall spends nothing.
     */
    public boolean matchballUnlimited = false;
    public boolean debugQuestions = false;
    /**
     * XP and coins earned before the game-play items are loaded; in this class addXP and addCoins
     * only add to these values.
     */
    public int carryXPForward = 0;
    public int carryCoinForward = 0;
    /**
     * updateUI sends message 0 to this handler after each change; while it is null, nothing is
     * notified.
     */
    public Handler updateUIHandler;
    /**
     * FIFO queues, and each show call takes at most one entry from its queue.
     */
    public Queue<FancyDialog> tutorialQueue = new LinkedList<FancyDialog>();
    public Queue<FragmentDialog> dialogQueue = new LinkedList<FragmentDialog>();

    /**
     * Set and cleared by ActivityTracker.
     */
    private ActivityBackground currentActivity;
    private final Map<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
    /**
     * Created lazily by getMaskCache.
     */
    private LruCache<Integer, Bitmap> maskCache;
    /**
     * A value of 0 means no session is being timed.
     */
    private long timePlayedStart;

    public static SkySportsApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Api.setUrls(getString(R.string.server_url), getString(R.string.graph_url), getString(R.string.assets_url));
        // Registering here catches the first activity's onActivityCreated, so currentActivity is
        // set from the start.
        registerActivityLifecycleCallbacks(new ActivityTracker());
        initParse();
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    /**
     * Parse push: the installation listens on the channel named by the device id (logout leaves it).
     * A push server that can't be reached must not stop the app from starting.
     */
    private void initParse() {
        try {
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(getString(R.string.parse_application_id))
                    .server(getString(R.string.parse_server_url))
                    .build());
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            // The channels key is set to a one-element list, so the installation listens on the
            // device-id channel.
            installation.put("channels", Arrays.asList(UserSettings.getDeviceID(this)));
            installation.saveInBackground();
        } catch (Exception | LinkageError e) {
            Log.w(TAG, "Parse not started: " + e);
        }
    }

    // Fuse game configuration ----------------------------------------------------------------------

    public String queryFuseboxx(String key) {
        // Each key is fetched from FuseAPI once and then served from config. A null answer is
        // cached too, because containsKey is true after the first put.
        if (config == null)
            config = new HashMap<String, String>();
        if (!config.containsKey(key))
            config.put(key, FuseAPI.getGameConfigurationValue(key));
        return config.get(key);
    }

    // Coins, XP, match balls -----------------------------------------------------------------------

    /** Adds (or with a negative amount spends) coins. Before the lobby has loaded the game-play items it carries them forward. */
    public void addCoins(int amount) {
        // A missing game-play list means the lobby has not loaded. For example, addCoins(50) at
        // that point leaves user.coins unchanged and raises carryCoinForward by 50, with nothing
        // saved or sent.
        WSShopItem item = getGamePlayItem(ITEM_COINS);
        if (item == null) {
            carryCoinForward += amount;
            return;
        }
        user.coins += amount;
        UserSettings.setUserCoins(this, user.coins);
        // takeAnswer is false, so the server's reply does not overwrite the local count.
        updateOnServer(item, amount, false);
        updateUI();
    }

    /** Adds XP; a new level queues the level-up dialog, a new rank name the rank-up dialog. */
    public void addXP(int amount) {
        WSShopItem item = getGamePlayItem(ITEM_XP);
        if (item == null) {
            carryXPForward += amount;
            return;
        }
        // Levels are compared before and after, so one call that crosses several levels still
        // queues a single level-up dialog.
        XPLevel before = getLevelFromXP(user.xp);
        user.xp += amount;
        XPLevel after = getLevelFromXP(user.xp);
        // Without a level table, no dialogs are queued and currentLevel is left as it was, but the
        // XP is still added and sent.
        if (before != null && after != null) {
            if (after.xp_level > before.xp_level)
                dialogQueue.add(new FragmentDialogLevelUp());
            // TextUtils.equals treats two nulls as equal, so a table without rank names never
            // queues a rank-up.
            if (!TextUtils.equals(after.xp_name, before.xp_name))
                dialogQueue.add(new FragmentDialogRankUp());
            currentLevel = after;
        }
        updateOnServer(item, amount, false);
        updateUI();
    }

    /** Prices from Fuse are negative: compare the coins with the price's size. */
    public boolean hasEnoughCoins(int price) {
        // For example, with a price of -200 and 150 coins, 150 >= 200 is false.
        return user.coins >= Math.abs(price);
    }

    public boolean hasMatchballs() {
        // A null matchball counts as none unless the player has unlimited balls.
        return matchballUnlimited || (matchball != null && matchball.amount > 0);
    }

    /** Uses one match ball. Without one it shows the out-of-match-balls message and answers false. */
    public boolean removeMatchBall(Activity activity) {
        // Unlimited players keep their count, and nothing is sent to the server.
        if (matchballUnlimited)
            return true;
        if (matchball != null && matchball.amount > 0) {
            // The local count drops at once. The server's answer (takeAnswer true) later replaces
            // matchball as a whole, along with its refill time.
            matchball.amount--;
            WSShopItem item = getGamePlayItem(ITEM_MATCHBALL);
            // If the game-play items are not loaded, the ball is still spent locally but no
            // request is made.
            if (item != null)
                updateOnServer(item, -1, true);
            updateUI();
            return true;
        }
        showOutOfMatchballTutorial(activity);
        return false;
    }

    public void showOutOfMatchballTutorial(final Activity activity) {
        // The tutorial setting is ignored and the message may repeat, so it appears on every
        // attempt without a ball. The shop button opens FragmentShop on its match-ball page
        // through the tracked activity.
        TutorialBuilder builder = new TutorialBuilder(activity)
                .setType(TutorialBuilder.TutorialType.a2)
                .setMessage(R.string.app_out_of_matchballs)
                .setAwardXP(false)
                .setIgnoreTutorialSetting(true)
                .setShowMoreThanOnce(true)
                .setButtonOne(R.string.app_btn_shop, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle args = new Bundle();
                        args.putString("shoptype", "matchballs");
                        openFragmentInMain(FragmentShop.class, args);
                    }
                })
                .setButtonTwo(R.string.app_btn_close, null);
        TutorialHelper.showTutorial(activity, builder, TutorialHelper.Stage.TUT_03_H2H_MATCHBALL_REFRESH_1, false);
    }

    /**
     * Tells the server that the player has {@code amount} more (or, negative, fewer) of the item, through the purchase
     * path with no coin price: {@code {"id":item.id, "coin_value":0, "amount":amount}}. With {@code takeAnswer} the
     * server's match-ball state in the answer (count, next refill) replaces the local one.
     */
    public void updateOnServer(WSShopItem item, int amount, final boolean takeAnswer) {
        // A null item does nothing, which is how callers without loaded items skip the request.
        if (item == null)
            return;
        JsonObject body = new JsonObject();
        body.addProperty("id", item.id);
        body.addProperty("coin_value", 0);
        body.addProperty("amount", amount);
        RequestPostPurchase request = new RequestPostPurchase(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "update on server failed: " + error);
            }
        }, new Response.Listener<WSUser>() {
            @Override
            public void onResponse(WSUser response) {
                // A reply with an error or without match-ball data leaves local state untouched,
                // and so does every reply when takeAnswer is false.
                if (takeAnswer && response.error == null && response.matchball != null) {
                    matchball = response.matchball;
                    // The refill countdown starts only while below the maximum and with a refill
                    // time. For example, amount 2, max 5 and next 300 start the counter with 300.
                    if (currentActivity != null && matchball.amount < matchball.max && matchball.next != 0)
                        currentActivity.startCounter(matchball.next);
                    updateUI();
                }
            }
        }, body, UserSettings.getDeviceID(this), UserSettings.getToken(this));
        // Sent through the application's shared RWVolley request queue.
        RWVolley.getRequestQueueFromApplication(this).add(request);
    }

    private void updateUI() {
        // With no handler registered, this call does nothing.
        if (updateUIHandler != null)
            updateUIHandler.sendEmptyMessage(0);
    }

    // Look-ups -------------------------------------------------------------------------------------

    public Tournament getTournamentByID(String cupId) {
        // A tournament is matched by its cup_id, and the first match wins.
        for (Tournament tournament : tournaments) {
            if (TextUtils.equals(tournament.cup_id, cupId))
                return tournament;
        }
        return null;
    }

    public Team getTeamByID(String teamId) {
        if (teams != null) {
            for (Team team : teams) {
                if (TextUtils.equals(team.team_id, teamId))
                    return team;
            }
        }
        return null;
    }

    public Cup getCupByID(String cupId) {
        if (cups != null) {
            for (Cup cup : cups) {
                if (TextUtils.equals(cup.cup_id, cupId))
                    return cup;
            }
        }
        return null;
    }

    public Nation getNationalityByID(String nationId) {
        if (nationalities != null) {
            for (Nation nation : nationalities) {
                if (TextUtils.equals(nation.nation_id, nationId))
                    return nation;
            }
        }
        return null;
    }

    public WSShopItem getQuestionPackByID(String id) {
        return findItem(shop_question_pack, id);
    }

    public WSShopItem getShopItemByID(String id) {
        // Searches coins, lifelines, question packs, match balls and then game play. The first
        // match wins, so an id in two lists resolves to the earlier list; null lists are skipped
        // by findItem.
        for (List<WSShopItem> list : Arrays.asList(shop_coins, shop_lifeline, shop_question_pack, shop_matchball, shop_game_play)) {
            WSShopItem item = findItem(list, id);
            if (item != null)
                return item;
        }
        return null;
    }

    public WSShopItem getFiftyFiftyShopItem() {
        return getGamePlayItem(ITEM_FIFTY_FIFTY);
    }

    public WSShopItem getPunditShopItem() {
        return getGamePlayItem(ITEM_PUNDIT);
    }

    public WSShopItem getStudioShopItem() {
        return getGamePlayItem(ITEM_STUDIO);
    }

    private WSShopItem getGamePlayItem(String id) {
        return findItem(shop_game_play, id);
    }

    /**
     * Linear search compared with TextUtils.equals, so a null id matches an item whose id is null.
     */
    private static WSShopItem findItem(List<WSShopItem> list, String id) {
        if (list != null) {
            for (WSShopItem item : list) {
                if (TextUtils.equals(item.id, id))
                    return item;
            }
        }
        return null;
    }

    // Levels ---------------------------------------------------------------------------------------

    /** The highest level whose cumulative XP has been reached (the lowest level below that). */
    public XPLevel getLevelFromXP(long xp) {
        // The list order does not matter. With cumulative XP of 0, 100 and 250, an XP of 120 gives
        // the 100 level and 250 gives the 250 level. If the table starts at 50, an XP of 10 falls
        // back to the 50 level.
        if (xp_levels == null || xp_levels.isEmpty())
            return null;
        XPLevel found = null;
        XPLevel lowest = null;
        for (XPLevel level : xp_levels) {
            // The lowest level is tracked as the fallback for XP below every threshold.
            if (lowest == null || level.xp_cumulative < lowest.xp_cumulative)
                lowest = level;
            if (level.xp_cumulative <= xp && (found == null || level.xp_cumulative > found.xp_cumulative))
                found = level;
        }
        return found != null ? found : lowest;
    }

    /** The level after the current one; the top level has none after it and answers itself. */
    public XPLevel getNextLevelFromXP(long xp) {
        // With levels at 0, 100 and 250, a current level of 100 gives 250, and the top level 250
        // gives itself.
        XPLevel current = getLevelFromXP(xp);
        if (current == null)
            return null;
        XPLevel next = null;
        for (XPLevel level : xp_levels) {
            if (level.xp_cumulative > current.xp_cumulative && (next == null || level.xp_cumulative < next.xp_cumulative))
                next = level;
        }
        return next != null ? next : current;
    }

    /** The level before the current one; the first level has none before it and answers itself. */
    public XPLevel getPreviousLevelFromXP(long xp) {
        // With levels at 0, 100 and 250, a current level of 250 gives 100, and the first level 0
        // gives itself.
        XPLevel current = getLevelFromXP(xp);
        if (current == null)
            return null;
        XPLevel previous = null;
        for (XPLevel level : xp_levels) {
            if (level.xp_cumulative < current.xp_cumulative && (previous == null || level.xp_cumulative > previous.xp_cumulative))
                previous = level;
        }
        return previous != null ? previous : current;
    }

    // Tutorials, dialogs, navigation ----------------------------------------------------------------

    public void showWaitingTutorials() {
        // Shows one tutorial and sets the flag; later calls wait until isTutorialShowing is false
        // again.
        if (!isTutorialShowing && !tutorialQueue.isEmpty()) {
            FancyDialog dialog = tutorialQueue.poll();
            isTutorialShowing = true;
            dialog.show();
        }
    }

    /** Shows the next queued full-screen dialog (level up, rank up, cup won) once no match is running. */
    public void showWaitingDialogs() {
        // The dialog is taken from the queue only when it can be shown, so a call during a match
        // or without an activity leaves the queue intact.
        if (!isDialogShowing && !isInGame && dialogQueue.peek() != null && currentActivity != null) {
            FragmentDialog dialog = dialogQueue.poll();
            isDialogShowing = true;
            // Only the queued dialog's class and arguments are passed on; the queued object itself
            // is not shown.
            currentActivity.pushNextFragment(dialog.getClass(), dialog.getArguments(), true);
        }
    }

    public void openFragmentInMain(Class<? extends Fragment> cls, Bundle args) {
        // With no tracked activity, the request is dropped.
        if (currentActivity != null)
            currentActivity.pushNextFragment(cls, args, true);
    }

    // Time played, analytics, caches ---------------------------------------------------------------

    public void setTimePlayed() {
        timePlayedStart = System.currentTimeMillis();
    }

    public void getTimePlayedAndReport() {
        // Reports once per setTimePlayed, and the reset to 0 makes a second call do nothing. For
        // example, 95 500 ms elapsed reports "95".
        if (timePlayedStart != 0) {
            long seconds = (System.currentTimeMillis() - timePlayedStart) / 1000;
            AdXConnect.getAdXConnectEventInstance(getApplicationContext(), "Time_played", "" + seconds, "");
            timePlayedStart = 0;
        }
    }

    /**
     * Synchronized so that concurrent callers share one tracker per name.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        Tracker tracker = trackers.get(trackerName);
        if (tracker == null) {
            // Every TrackerName uses the same tracking id from resources.
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
            trackers.put(trackerName, tracker);
        }
        return tracker;
    }

    public LruCache<Integer, Bitmap> getMaskCache() {
        if (maskCache == null) {
            // The budget is an eighth of the heap in KiB. With a 128 MiB maximum, 131072 / 8 =
            // 16384 KiB.
            maskCache = new LruCache<Integer, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(Integer key, Bitmap bitmap) {
                    // Entries are sized in KiB to match the budget, with a minimum of 1 so that
                    // tiny bitmaps still count. A 100×100 ARGB_8888 mask has 400-byte rows: 400 ×
                    // 100 / 1024 = 39.
                    return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
                }
            };
        }
        return maskCache;
    }

    /** Restores preferences saved as a serialized map (trigger and tutorial progress); a missing file changes nothing. */
    @SuppressWarnings("unchecked")
    public void loadSharedPreferencesFromFile(File src, String prefsName) {
        if (!src.exists())
            return;
        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(new FileInputStream(src));
            Map<String, ?> entries = (Map<String, ?>) input.readObject();
            SharedPreferences.Editor editor = getSharedPreferences(prefsName, MODE_PRIVATE).edit();
            // The preferences are cleared first, so keys absent from the file are removed rather
            // than merged.
            editor.clear();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                Object value = entry.getValue();
                String key = entry.getKey();
                // Values of any other type, such as a string set, are dropped.
                if (value instanceof Boolean)
                    editor.putBoolean(key, (Boolean) value);
                else if (value instanceof Float)
                    editor.putFloat(key, (Float) value);
                else if (value instanceof Integer)
                    editor.putInt(key, (Integer) value);
                else if (value instanceof Long)
                    editor.putLong(key, (Long) value);
                else if (value instanceof String)
                    editor.putString(key, (String) value);
            }
            // commit writes synchronously, so the values are in place when this method returns.
            editor.commit();
        } catch (Exception e) {
            // Any read or cast failure is logged. A failure before commit leaves the stored
            // preferences unchanged, because the clear is only applied with the puts.
            Log.w(TAG, "could not load " + src + ": " + e);
        } finally {
            try {
                // The stream is closed in finally so that it is released even when reading fails.
                if (input != null)
                    input.close();
            } catch (Exception e) {
                Log.w(TAG, "could not close " + src);
            }
        }
    }

    /** Keeps the activity that hosts the fragments, for the dialogs and deep links opened from here. */
    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Both the created and resumed callbacks set the field, so the latest foreground
            // ActivityBackground is the one used.
            if (activity instanceof ActivityBackground)
                currentActivity = (ActivityBackground) activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof ActivityBackground)
                currentActivity = (ActivityBackground) activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The field is cleared only for the tracked activity, so destroying an older activity
            // after a newer one has resumed keeps the newer one.
            if (activity == currentActivity)
                currentActivity = null;
        }
    }
}
