package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for Play games' score result (Play services is not served).
 */
public class ScoreSubmissionData {
}
