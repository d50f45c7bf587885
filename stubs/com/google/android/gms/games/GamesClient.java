package com.google.android.gms.games;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play games' client: the leaderboards live in this process's memory, each
 * keeping the last score submitted to it, and their screens are plain intents.
 */
public class GamesClient {

    public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD";
    public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
    public static final String EXTRA_SCORE = "score";

    private static final Map<String, Long> sScores = new HashMap<>();
    private boolean mConnected;

    public void connect() {
        mConnected = true;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (sScores) {
            sScores.put(leaderboardId, score);
        }
    }

    /** The leaderboard's screen, carrying the score it holds (none before a submission). */
    public Intent getLeaderboardIntent(String leaderboardId) {
        synchronized (sScores) {
            return new Intent(ACTION_VIEW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId)
                    .putExtra(EXTRA_SCORE, sScores.get(leaderboardId));
        }
    }

    public Intent getAllLeaderboardsIntent() {
        return new Intent(ACTION_VIEW_LEADERBOARDS);
    }
}
