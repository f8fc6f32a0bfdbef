package com.support.google.game;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the app SDK's Google games plug-in interface (the SDK is not served); the app's
 * com.support.ga.UCenter implements it.
 */
public interface LoginService {
    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void login(LoginCallback callback);

    void signIn(LoginCallback callback);

    boolean isLoggedIn();

    boolean isPlayServicesAvailable();

    void logout(LoginCallback callback);

    void unlockAchievement(String id, int steps, LoginCallback callback);

    void showAchievements();

    void submitScore(String id, long score, LoginCallback callback);

    void showLeaderboards(String... ids);

    interface LoginCallback {
        void onSuccess();

        void onFails();
    }
}
