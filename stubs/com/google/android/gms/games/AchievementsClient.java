package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play games' achievements (Play services is not served): steps are kept in memory.
 */
public class AchievementsClient {
    /**
     * Steps live only in this static map, which every client shares, not on Play games' servers.
     */
    public static final Map<String, Integer> steps = new HashMap<>();

    public Task<Boolean> incrementImmediate(String id, int count) {
        Integer old = steps.get(id);
        steps.put(id, (old == null ? 0 : old) + count);
        return Task.success(true);
    }

    public Task<Void> unlockImmediate(String id) {
        steps.put(id, 1);
        return Task.success(null);
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.success(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
