// Stand-in for Google Play Games (not served here): leaderboards kept in this process; the
// leaderboard screen is an Intent that carries the leaderboard's id.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Games {
    public static final Object API = new Object();
    public static final Object SCOPE_GAMES = new Object();

    public static class Leaderboards {
        public static final Map<String, Long> scores = new HashMap<>();

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            scores.put(leaderboardId, score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                    .putExtra("leaderboardId", leaderboardId);
        }
    }
}
