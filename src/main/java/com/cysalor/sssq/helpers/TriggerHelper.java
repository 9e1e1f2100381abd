/*
 * Grants coins and XP for named game events. Each trigger ID is a key whose reward amount comes
 * from SkySportsApp.queryFuseboxx as a string, is parsed to an int, and is handed to the app's
 * addCoins or addXP. For one-time rewards, a per-player SharedPreferences file named TRIGGER_PREFS
 * plus the player ID holds a false flag once the trigger has been handled; shouldAward reads the
 * flag and setShouldAward writes it. Because the file name includes the player ID, one player's
 * claimed rewards do not block another's on the same device.
 */
package com.cysalor.sssq.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysalor.sssq.application.SkySportsApp;
import com.cysalor.sssq.settings.UserSettings;
import com.zendenia.internal.tools.RWLog;

public abstract class TriggerHelper {

    /**
     * Prefix of the preference file name; with a player ID of 42 the file is "TRIGGER_PREFS42".
     */
    public static final String TRIGGER_PREFS = "TRIGGER_PREFS";

    // Fuseboxx Coin Triggers -----------------------------------------------------------------------------------
    public static final String INSTALL = "coin_trigger_id.install";
    /**
     * Coin trigger IDs serve both as the lookup key for the reward amount and as the flag key in
     * the trigger preferences.
     */
    public static final String CREATE_ACCOUNT = "coin_trigger_id.create_account";
    public static final String DAILY_BONUS_1 = "coin_trigger_id.daily_bonus_1";
    public static final String DAILY_BONUS_2 = "coin_trigger_id.daily_bonus_2";
    public static final String DAILY_BONUS_3 = "coin_trigger_id.daily_bonus_3";
    public static final String DAILY_BONUS_4 = "coin_trigger_id.daily_bonus_4";
    public static final String DAILY_BONUS_5 = "coin_trigger_id.daily_bonus_5";
    public static final String QUESTION_CORRECT_COIN = "coin_trigger_id.question_correct";
    public static final String MATCH_WON = "coin_trigger_id.match_won";
    public static final String MATCH_DRAWN = "coin_trigger_id.match_drawn";
    public static final String CUP_WON = "coin_trigger_id.cup_win";
    public static final String FIRST_MATCH_LOST = "coin_trigger_id.1st_match_lost";
    public static final String ANSWER_POLL_COIN = "coin_trigger_id.answer_poll";

    // Fuseboxx XP Triggers -------------------------------------------------------------------------------------
    public static final String COMPLETE_TUTORIAL = "xp_trigger_id.complete_tutorial";
    /**
     * XP trigger IDs carry their own prefix, so an XP trigger never shares a preference flag with
     * the coin trigger of the same event, e.g. ANSWER_POLL_XP and ANSWER_POLL_COIN.
     */
    public static final String SELECT_TEAM = "xp_trigger_id.select_team";
    public static final String START_TUTORIAL = "xp_trigger_id.start_tutorial";
    public static final String QUESTION_CORRECT_XP = "xp_trigger_id.question_correct";
    public static final String QUESTION_INCORRECT = "xp_trigger_id.question_incorrect";
    public static final String USE_LIFELINE = "xp_trigger_id.use_lifeline";
    public static final String FIRST_HALF = "xp_trigger_id.complete_1st_half";
    public static final String SECOND_HALF = "xp_trigger_id.complete_2nd_half";
    public static final String WIN_MATCH = "xp_trigger_id.win_match";
    public static final String LOSE_MATCH = "xp_trigger_id.lose_match";

    public static final String REACH_QUARTER_FINAL = "xp_trigger_id.reach_quarter_final";
    public static final String REACH_SEMI_FINAL = "xp_trigger_id.reach_semi_final";
    public static final String REACH_FINAL = "xp_trigger_id.reach_final";
    public static final String WIN_FINAL = "xp_trigger_id.win_final";
    public static final String ANSWER_POLL_XP = "xp_trigger_id.answer_poll";
    public static final String PURCHASE_ITEM = "xp_trigger_id.purchase_item";

    public static final String MATCHES_UNBEATEN_5 = "xp_trigger_id.5_matches_unbeaten";
    public static final String MATCHES_UNBEATEN_10 = "xp_trigger_id.10_matches_unbeaten";
    public static final String MATCHES_UNBEATEN_15 = "xp_trigger_id.15_matches_unbeaten";
    public static final String MATCHES_UNBEATEN_20 = "xp_trigger_id.20_matches_unbeaten";
    public static final String MATCHES_UNBEATEN_25 = "xp_trigger_id.25_matches_unbeaten";
    public static final String MATCHES_UNBEATEN_50 = "xp_trigger_id.50_matches_unbeaten";
    public static final String MATCHES_UNBEATEN_100 = "xp_trigger_id.100_matches_unbeaten";
    public static final String LOGIN_WITH_FB = "xp_trigger_id.login_with_fb";

    /**
     * With singleAward true, calling twice with INSTALL for the same player pays once; with false,
     * every call pays.
     */
    public static void doCoinTrigger(Context context, String triggerID, boolean singleAward) {
        if (singleAward) {
            // this boolean bit used to stop double rewards.
            if (shouldAward(context, triggerID)) {
                addCoins(context, triggerID);
                // The flag is written even when addCoins added nothing because the amount was
                // null, so that trigger still counts as handled.
                setShouldAward(context, triggerID);
            }
        } else {
            addCoins(context, triggerID);
        }
    }

    private static void addCoins(Context context, String triggerID) {
        // A null amount skips the award; any other value is parsed as a decimal int.
        String amount = ((SkySportsApp) context.getApplicationContext()).queryFuseboxx(triggerID);
        if (amount != null) {
            ((SkySportsApp) context.getApplicationContext()).addCoins(Integer.parseInt(amount));
        }
    }

    /**
     * Uses the same once-only logic and the same per-player preference file as doCoinTrigger.
     */
    public static void doXPTrigger(Context context, String triggerID, boolean singleAward) {
        if (singleAward) {
            // this boolean bit used to stop double rewards.
            if (shouldAward(context, triggerID)) {
                addXP(context, triggerID);
                setShouldAward(context, triggerID);
            }
        } else {
            addXP(context, triggerID);
        }
    }

    /**
     * Reads the amount without awarding it; null or empty gives 0, and "25" gives 25.
     */
    public static int getAmountFromTrigger(Context context, String triggerID) {
        String amount = ((SkySportsApp) context.getApplicationContext()).queryFuseboxx(triggerID);
        RWLog.d("getAmountFromTrigger " + amount);
        return ((amount != null) && (!amount.isEmpty())) ? Integer.parseInt(amount) : 0;
    }

    /**
     * Writes false for the trigger in the same per-player file that shouldAward reads.
     */
    public static void resetAward(Context context, String triggerID) {
        SharedPreferences prefs = context.getSharedPreferences(TRIGGER_PREFS + UserSettings.getPlayerID(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(triggerID, false);
        editor.commit();
    }

    private static void addXP(Context context, String triggerID) {
        String amount = ((SkySportsApp) context.getApplicationContext()).queryFuseboxx(triggerID);
        if (amount != null) {
            ((SkySportsApp) context.getApplicationContext()).addXP(Integer.parseInt(amount));
        }
    }

    /**
     * A missing key reads as true, so any trigger never written for the current player ID is
     * eligible.
     */
    private static boolean shouldAward(Context context, String triggerID) {
        SharedPreferences prefs = context.getSharedPreferences(TRIGGER_PREFS + UserSettings.getPlayerID(context), Context.MODE_PRIVATE);
        return prefs.getBoolean(triggerID, true);
        //true = not yet awarded
        //false = already awarded
    }

    private static void setShouldAward(Context context, String triggerID) {
        SharedPreferences prefs = context.getSharedPreferences(TRIGGER_PREFS + UserSettings.getPlayerID(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // commit writes synchronously, so the flag is stored before doCoinTrigger or doXPTrigger
        // returns and a quick second call sees it.
        editor.putBoolean(triggerID, false);
        editor.commit();
    }


}
