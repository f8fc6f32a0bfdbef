package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Play games' score result (Play services is not served).
 */
public class ScoreSubmissionData {
    public final String leaderboardId;
    public final long score;

    public ScoreSubmissionData(String leaderboardId, long score) {
        this.leaderboardId = leaderboardId;
        this.score = score;
    }
}
