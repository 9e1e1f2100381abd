// Stand-in for Google Play Games services (com.google.android.gms.games.Games): the Games API and scope for a
// GoogleApiClient, and achievements that are logged, not sent.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {
    }

    public static final class Achievements {

        private Achievements() {
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            Log.d("Games", "achievement " + id + " +" + numSteps);
        }

        public static void unlock(GoogleApiClient client, String id) {
            Log.d("Games", "achievement " + id + " unlocked");
        }
    }
}
