package com.cysalor.sssq.settings;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The player's switches on the settings screen. FragmentSettings writes them into the default
 * SharedPreferences under the switch name followed by the player id; all are on until switched off.
 */
public abstract class AppSettings {

    private static boolean get(Context context, String name) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(name + UserSettings.getPlayerID(context), true);
    }

    public static boolean getSoundPref(Context context) {
        return get(context, "sound");
    }

    public static boolean getTutorialPrefs(Context context) {
        return get(context, "tutorials");
    }

    public static boolean getNotificationsPrefs(Context context) {
        return get(context, "notif");
    }

    public static boolean getRandomMatchPrefs(Context context) {
        return get(context, "random");
    }
}
