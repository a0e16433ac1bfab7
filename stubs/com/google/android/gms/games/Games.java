// Stand-in for Google Play Games (the game service is not rebuilt here): it keeps, as the service
// would, the scores submitted to each leaderboard and the achievements unlocked, for this process.
// The intents it returns name the screen asked for and carry what that screen would show.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Games {

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    public static final String EXTRA_SCORES = "com.google.android.gms.games.SCORES";
    public static final String EXTRA_ACHIEVEMENTS = "com.google.android.gms.games.ACHIEVEMENTS";

    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();

    private Games() {
    }

    private static void checkConnected(GoogleApiClient apiClient) {
        if (apiClient == null || !apiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public static final class Leaderboards {

        private final Map<String, List<Long>> scores = new HashMap<String, List<Long>>();

        private Leaderboards() {
        }

        public synchronized void submitScore(GoogleApiClient apiClient, String leaderboardId, long score) {
            checkConnected(apiClient);
            List<Long> list = scores.get(leaderboardId);
            if (list == null) {
                list = new ArrayList<Long>();
                scores.put(leaderboardId, list);
            }
            // The real service keeps only a player's best score per leaderboard. This stub appends
            // every submitted score in order, so repeated or lower submissions all appear in the
            // leaderboard intent's scores.
            list.add(score);
        }

        public synchronized Intent getLeaderboardIntent(GoogleApiClient apiClient, String leaderboardId) {
            checkConnected(apiClient);
            List<Long> list = scores.get(leaderboardId);
            long[] shown = new long[list == null ? 0 : list.size()];
            for (int i = 0; i < shown.length; i++) {
                shown[i] = list.get(i);
            }
            return new Intent(ACTION_SHOW_LEADERBOARD)
                    .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId)
                    .putExtra(EXTRA_SCORES, shown);
        }
    }

    public static final class Achievements {

        private final Set<String> unlocked = new LinkedHashSet<String>();

        private Achievements() {
        }

        public synchronized void unlock(GoogleApiClient apiClient, String achievementId) {
            checkConnected(apiClient);
            unlocked.add(achievementId);
        }

        public synchronized Intent getAchievementsIntent(GoogleApiClient apiClient) {
            checkConnected(apiClient);
            return new Intent(ACTION_SHOW_ACHIEVEMENTS)
                    .putExtra(EXTRA_ACHIEVEMENTS, unlocked.toArray(new String[0]));
        }
    }
}
