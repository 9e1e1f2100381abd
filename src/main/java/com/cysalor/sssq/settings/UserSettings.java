/*
 * Static getters and setters over one private SharedPreferences file, each call fetching it anew
 * through prefs(context). Every write is a commit(), so it reaches disk before the setter returns
 * and runs on the caller's thread. Missing keys fall back to defaults chosen per key: empty
 * strings, 0, -1 for the visit date, "-1" for the last tournament, true for first visit. The
 * stored player id is appended to the poll keys here and to the AppSettings keys, so setPlayerID
 * or a login response must come before those per-player values are read or written, and logOut
 * drops it with the rest of the session.
 */
package com.cysalor.sssq.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysalor.sssq.helpers.Constants;
import com.cysalor.sssq.models.WSUser;

import java.util.UUID;

/**
 * The player's session and the small facts the app keeps between runs, in the SharedPreferences file
 * {@link Constants#SETTINGS_USER_KEY}.
 */
public abstract class UserSettings {

    /**
     * These constants are the stored key names; changing one's text leaves the value kept under
     * the old key unreachable.
     */
    private static final String DEVICE_ID = "device_id";
    private static final String TOKEN = "token";
    private static final String PLAYER_ID = "player_id";
    private static final String EMAIL = "email";
    private static final String PASSWORD = "password";
    private static final String USER_TYPE = "user_type";
    private static final String USER_NAME = "user_name";
    private static final String USER_COINS = "user_coins";
    private static final String DATE_VISITED = "date_visited";
    private static final String DAYS_VISITED = "days_visited";
    private static final String FIRST_INSTALL = "first_install";
    private static final String FIRST_VISITED = "first_visited";
    private static final String LAST_TOURNAMENT = "last_tournament";
    private static final String LATEST_CUP_RESULT = "latest_cup_result";
    private static final String LAST_UPDATED = "last_updated";
    private static final String POLL_ID = "poll_id";
    private static final String POLL_VOTED = "poll_voted";
    private static final String TOTAL_COIN_SPENT = "total_coin_spent";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.SETTINGS_USER_KEY, Context.MODE_PRIVATE);
    }

    /**
     * commit() writes synchronously and its boolean result is not checked.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    // Device ---------------------------------------------------------------------------------

    public static String getDeviceID(Context context) {
        // An empty id means none is stored yet; setDeviceID then creates one and it is read back,
        // so the first call returns a fresh random UUID and later calls the same one.
        String id = prefs(context).getString(DEVICE_ID, "");
        if (id.isEmpty()) {
            setDeviceID(context);
            id = prefs(context).getString(DEVICE_ID, "");
        }
        return id;
    }

    /**
     * Writes only when no id is stored, so calling it again never replaces the device id.
     */
    public static void setDeviceID(Context context) {
        if (prefs(context).getString(DEVICE_ID, "").isEmpty()) {
            putString(context, DEVICE_ID, UUID.randomUUID().toString());
        }
    }

    // Session --------------------------------------------------------------------------------

    public static String getToken(Context context) {
        return prefs(context).getString(TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        putString(context, TOKEN, token);
    }

    /**
     * Empty when no one is signed in; then the poll and AppSettings keys are just their bare
     * names, e.g. "poll_id".
     */
    public static String getPlayerID(Context context) {
        return prefs(context).getString(PLAYER_ID, "");
    }

    public static void setPlayerID(Context context, String playerId) {
        putString(context, PLAYER_ID, playerId);
    }

    public static String getEmail(Context context) {
        return prefs(context).getString(EMAIL, "");
    }

    public static void setEmail(Context context, String email) {
        putString(context, EMAIL, email);
    }

    /** The password is not kept (nothing signs in with it again): this clears one an older version kept. */
    public static void setPassword(Context context, String password) {
        // The password argument is ignored; only the stored key is removed.
        prefs(context).edit().remove(PASSWORD).commit();
    }

    public static String getUserType(Context context) {
        return prefs(context).getString(USER_TYPE, "");
    }

    public static void setUserType(Context context, String userType) {
        putString(context, USER_TYPE, userType);
    }

    public static String getUserName(Context context) {
        return prefs(context).getString(USER_NAME, "");
    }

    public static void setUsername(Context context, String name) {
        putString(context, USER_NAME, name);
    }

    public static int getUserCoins(Context context) {
        return prefs(context).getInt(USER_COINS, 0);
    }

    public static void setUserCoins(Context context, int coins) {
        putInt(context, USER_COINS, coins);
    }

    /**
     * A null player id or first name leaves the stored value as it was, while coins are always
     * overwritten; the email is stored as given, the password parameter is not stored and any
     * stored password is removed, all in one commit.
     */
    public static void setLoginResponse(Context context, WSUser user, String email, String password) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (user.player_id != null)
            editor.putString(PLAYER_ID, user.player_id);
        if (user.firstname != null)
            editor.putString(USER_NAME, user.firstname);
        editor.putInt(USER_COINS, user.coins);
        editor.putString(EMAIL, email);
        editor.remove(PASSWORD);
        editor.commit();
    }

    /**
     * Same as setLoginResponse but leaves the email and the password key untouched.
     */
    public static void setLoginLobbyResponse(Context context, WSUser user) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (user.player_id != null)
            editor.putString(PLAYER_ID, user.player_id);
        if (user.firstname != null)
            editor.putString(USER_NAME, user.firstname);
        editor.putInt(USER_COINS, user.coins);
        editor.commit();
    }

    /**
     * Clears the session and the cup and lobby values but keeps the device id, email, visit
     * counters, install and first-visit flags, total coins spent and poll votes, so these survive
     * a sign-out.
     */
    public static void logOut(Context context) {
        prefs(context).edit()
                .remove(TOKEN)
                .remove(PLAYER_ID)
                .remove(PASSWORD)
                .remove(USER_TYPE)
                .remove(USER_NAME)
                .remove(USER_COINS)
                .remove(LAST_TOURNAMENT)
                .remove(LATEST_CUP_RESULT)
                .remove(LAST_UPDATED)
                .commit();
    }

    // Visits ---------------------------------------------------------------------------------

    public static int getDateVisited(Context context) {
        // -1 means no visit recorded yet; what the int encodes as a date is up to the callers.
        return prefs(context).getInt(DATE_VISITED, -1);
    }

    public static void setDateVisited(Context context, int date) {
        putInt(context, DATE_VISITED, date);
    }

    public static int getDaysVisited(Context context) {
        return prefs(context).getInt(DAYS_VISITED, 0);
    }

    public static void setDaysVisited(Context context, int days) {
        putInt(context, DAYS_VISITED, days);
    }

    public static boolean getFirstInstall(Context context) {
        return prefs(context).getBoolean(FIRST_INSTALL, false);
    }

    public static void setFirstInstall(Context context, boolean installed) {
        prefs(context).edit().putBoolean(FIRST_INSTALL, installed).commit();
    }

    /**
     * Defaults to true, unlike getFirstInstall, which defaults to false.
     */
    public static boolean getIsFirstVisited(Context context) {
        return prefs(context).getBoolean(FIRST_VISITED, true);
    }

    public static void setIsFirstVisited(Context context, boolean firstVisited) {
        prefs(context).edit().putBoolean(FIRST_VISITED, firstVisited).commit();
    }

    // Cups and lobby -------------------------------------------------------------------------

    public static String getLastTournament(Context context) {
        // The string "-1" when no cup id has been stored.
        return prefs(context).getString(LAST_TOURNAMENT, "-1");
    }

    public static void setLastTournament(Context context, String cupId) {
        putString(context, LAST_TOURNAMENT, cupId);
    }

    public static String getLatestCupResult(Context context) {
        return prefs(context).getString(LATEST_CUP_RESULT, "");
    }

    public static void setLatestCupResult(Context context, String result) {
        putString(context, LATEST_CUP_RESULT, result);
    }

    /**
     * Written with putLong; no getter reads it here, and logOut removes it.
     */
    public static void setLastUpdated(Context context, long timestamp) {
        prefs(context).edit().putLong(LAST_UPDATED, timestamp).commit();
    }

    // Poll: the vote is kept per player ------------------------------------------------------

    public static String getPollID(Context context) {
        // The key is suffixed with the current player id, e.g. "poll_id" + "p42" gives
        // "poll_idp42", so each player on the device keeps their own vote.
        return prefs(context).getString(POLL_ID + getPlayerID(context), "");
    }

    public static int getPollVoted(Context context) {
        return prefs(context).getInt(POLL_VOTED + getPlayerID(context), 0);
    }

    /**
     * Takes the player id as an argument instead of reading it, so getPollVoted and getPollID find
     * these values only when it equals the stored player id; both are written in one commit.
     */
    public static void setPollVoted(Context context, int choice, String pollId, String playerId) {
        prefs(context).edit()
                .putInt(POLL_VOTED + playerId, choice)
                .putString(POLL_ID + playerId, pollId)
                .commit();
    }

    /**
     * Reads the current player id for each key, so only that player's vote is cleared.
     */
    public static void clearPoll(Context context) {
        prefs(context).edit()
                .remove(POLL_VOTED + getPlayerID(context))
                .remove(POLL_ID + getPlayerID(context))
                .commit();
    }

    // Coins spent ----------------------------------------------------------------------------

    public static int getTotalCoinSpent(Context context) {
        return prefs(context).getInt(TOTAL_COIN_SPENT, 0);
    }

    /**
     * Stores the total as given; any adding up is done by the caller.
     */
    public static void setTotalCoinSpent(Context context, int total) {
        putInt(context, TOTAL_COIN_SPENT, total);
    }
}
