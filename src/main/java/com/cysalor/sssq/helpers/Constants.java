/*
 * Holds app-wide static values read elsewhere: a debug switch, two timeout values, preference and
 * loader keys, a dataset size, a billing code that is not final and so can be reassigned at
 * runtime, and a match-ball period of (60 × 15) × 1000 = 900000 milliseconds, fifteen minutes.
 */
package com.cysalor.sssq.helpers;

public class Constants {

    public static final boolean IN_DEBUG = false;

    // Main App Config -------------------------------------------------------------------------
    public static final int TIMEOUT_CONNECTION = 10000;
    public static final int TIMEOUT_SOCKET = 10000;

    public static final String SETTINGS_USER_KEY = "settings_user";
    public static final int NO_PRIMARY_KEY = -1;

    public static final int CONTACTS_LOADER_ID = 422653;

    public static final int DATASET_SIZE = 20;

    // Main App Config --------------------------------------------------
    public static int BILLING_CODE = 1087;

    // Settings -------------------------------------------------------------------------
    public static final long MATCH_BALL_TIME = (60 * 15) * 1000;

    // HockeyApp
    public static final String HOCKEYAPP_ID = "YOUR_HOCKEYAPP_ID";
}
