/*
 * Each constant is a path with a leading slash. Api.getUrl prepends the server base URL, whose
 * trailing slash Api strips, so TEAMS yields base + "/teams" with a single slash.
 */
package com.cysalor.sssq.webservice;

/**
 * The game server's paths, each joined to the server's base URL by {@link Api#getUrl(String)}.
 */
public class Path {
    /**
     * Account paths: login, logout, sign-up, guest and Facebook accounts, profile and passwords.
     */
    public static final String LOGIN = "/player/login";
    public static final String LOGOUT = "/player/logout";
    public static final String SIGNUP = "/player/signup";
    public static final String SIGNUP_GUEST = "/player/guest";
    public static final String FACEBOOK_LOGIN = "/player/facebook";
    public static final String FACEBOOK_UPGRADE = "/player/facebook/upgrade";
    public static final String PLAYER = "/player";
    public static final String PLAYER_PRIVATE = "/player/private";
    public static final String PLAYER_RESET_PASSWORD = "/player/password/reset";
    /**
     * The POST target of RequestChangePassword.
     */
    public static final String CHANGE_PASSWORD = "/player/password";
    /**
     * Lobby content: home, banner, polls, cups, shop and purchases.
     */
    public static final String HOME = "/home";
    public static final String BANNER = "/banner";
    public static final String POLLS = "/polls";
    public static final String CUPS = "/cups";
    public static final String CUPS_PLAYED = "/cups/played";
    public static final String SHOP = "/shop";
    public static final String PURCHASE = "/shop/purchase";
    public static final String NATIONS = "/nations";
    /**
     * The GET target of RequestTeams.
     */
    public static final String TEAMS = "/teams";
    /**
     * Match paths; RequestUpdateGame appends "/" and the match id to GAME.
     */
    public static final String GET_MATCHES = "/matches";
    public static final String NEW_GAME = "/matches/new";
    public static final String GAME = "/matches/game";
    public static final String NUDGE = "/matches/nudge";
    public static final String MATCH_CONTACTS = "/matches/contacts";
    public static final String MATCH_FACEBOOK = "/matches/facebook";
    public static final String QUESTION = "/question";
    public static final String QUESTION_PLAYED = "/question/played";
    /**
     * One path for each leaderboard type that FragmentLeaderboards can show.
     */
    public static final String LEADERBOARD_GLOBAL = "/leaderboard/global";
    public static final String LEADERBOARD_FRIENDS = "/leaderboard/friends";
    public static final String LEADERBOARD_FANS = "/leaderboard/fans";
    public static final String LEADERBOARD_STUDIO = "/leaderboard/studio";
}
