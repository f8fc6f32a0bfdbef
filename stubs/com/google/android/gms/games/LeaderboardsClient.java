package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play games' leaderboards (Play services is not served).
 */
public class LeaderboardsClient {
    public Task<Void> loadLeaderboardMetadata(boolean forceReload) {
        return Task.success(null);
    }

    /**
     * The score is dropped here, while Play games submits it to the leaderboard.
     */
    public Task<ScoreSubmissionData> submitScoreImmediate(String id, long score) {
        return Task.success(new ScoreSubmissionData());
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Task.success(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String id) {
        return Task.success(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("id", id));
    }
}
