package com.support.google;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the app SDK's parsed configuration (the SDK is not served). It reads the settings
 * file sdk_settings.json that ships beside the stand-ins.
 */
public class SdkConfig {
    private static SdkConfig instance;

    public JSONObject settings;
    public GameConfig game = new GameConfig();
    public GdprConfig gdpr = new GdprConfig();

    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    private SdkConfig() {
        try (InputStream in = SdkConfig.class.getResourceAsStream("/sdk_settings.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            settings = new JSONObject(out.toString("UTF-8"));
            JSONObject g = settings.getJSONObject("gdpr");
            gdpr.publisherId = g.getString("publisherId");
            gdpr.privacyUrl = g.getString("privacyUrl");
            JSONObject achievements = settings.getJSONObject("game").getJSONObject("achievements");
            for (Iterator<String> it = achievements.keys(); it.hasNext(); ) {
                String name = it.next();
                GameConfig.AchievementConfig cfg = new GameConfig.AchievementConfig();
                cfg.id = achievements.getJSONObject(name).getString("id");
                cfg.incremental = achievements.getJSONObject(name).optBoolean("incremental");
                game.achievements.put(name, cfg);
            }
            JSONObject leaderboards = settings.getJSONObject("game").getJSONObject("leaderboards");
            for (Iterator<String> it = leaderboards.keys(); it.hasNext(); ) {
                String name = it.next();
                GameConfig.LeaderboardConfig cfg = new GameConfig.LeaderboardConfig();
                cfg.id = leaderboards.getJSONObject(name).getString("id");
                game.leaderboards.put(name, cfg);
            }
        } catch (Exception e) {
            throw new RuntimeException("sdk_settings.json unreadable", e);
        }
    }

    public static class GdprConfig {
        public String publisherId;
        public String privacyUrl;
    }

    public static class GameConfig {
        public Map<String, AchievementConfig> achievements = new HashMap<>();
        public Map<String, LeaderboardConfig> leaderboards = new HashMap<>();

        public static class AchievementConfig {
            public String id;
            public boolean incremental;
        }

        public static class LeaderboardConfig {
            public String id;
        }
    }
}
