/*
 * Signs the player into Play Games through the Google Sign-In API and, once an account is
 * available, builds the achievement and leaderboard clients used to unlock achievements, submit
 * scores and show their screens. onCreate or onResume must run first, because every other method
 * reads the activity from activityRef. login tries the cached account, then a silent sign-in, then
 * an explicit sign-in activity whose result returns through onActivityResult with request code
 * 327. onLoginSuccess is the only place that sets loggedIn to true and builds the clients.
 * Achievement and leaderboard ids are mapped through SdkConfig to the ids sent to the service.
 */
package com.support.ga;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.support.google.SdkConfig;
import com.support.google.game.LoginService;
import com.support.google.game.LoginService.LoginCallback;

import java.lang.ref.WeakReference;

public class UCenter implements LoginService {

    /**
     * Built in onLoginSuccess for the signed-in account and null until then; unlockAchievement and
     * showAchievements check for null before using it.
     */
    private AchievementsClient achievementsClient;

    private LeaderboardsClient leaderboardsClient;

    /**
     * Weak so this object does not keep a finished activity alive; replaced on each onCreate and
     * onResume, and methods that need an activity stop or report failure when get() returns null.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Callback of the latest login call, kept because the explicit sign-in result arrives later in
     * onActivityResult, outside that call.
     */
    private LoginCallback loginCallback;

    /**
     * Set true by onLoginSuccess and false only after a successful sign-out in logout; a failed
     * sign-in in onActivityResult leaves it unchanged.
     */
    private boolean loggedIn;

    @Override
    public void onCreate(Activity activity) {
        Log.d("Google", "Google Game Center created");
        this.activityRef = new WeakReference<>(activity);
        // Restores a session without UI: if the last account already holds the games scopes, the
        // clients are set up at once, with a null callback since no caller asked for login.
        GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (GoogleSignIn.hasPermissions(account, signInOption.getScopeArray())) {
            onLoginSuccess(null, account);
        }
    }

    @Override
    public void onResume(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            if (account != null) {
                // Points Play Games popups, such as achievement banners, at the resumed activity's
                // window, since the view set in onLoginSuccess belongs to whichever activity was
                // current then.
                Games.getGamesClient(activity, account).setViewForPopups(activity.getWindow().getDecorView());
            }
        } catch (Exception ex) {
            // Failures are only printed, so popup setup cannot interrupt resuming the activity.
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // 327 matches the request code login uses for the explicit sign-in intent; other codes,
        // including 328 and 329 from the achievement and leaderboard screens, are ignored.
        if (requestCode == 327) {// google sign in
            Log.d("Google", "Google Sign in result callback from Google SDK");
            // A null intent means no sign-in result was delivered, so it counts as failure.
            if (data == null) {
                if (loginCallback != null) {
                    Log.d("Google", "Google, BAD, login Failed");
                    loginCallback.onFails();
                }
            } else {
                final GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    GoogleSignInAccount account = result.getSignInAccount();
                    Log.d("Google", "Google, Great, login success");
                    onLoginSuccess(loginCallback, account);
                } else {
                    String message = result.getStatus().getStatusMessage();
                    // Prefers the status message and falls back to the library's name for the
                    // numeric status code, so the dialog has text to show.
                    if (message == null || message.isEmpty()) {
                        message = GoogleSignInStatusCodes.getStatusCodeString(result.getStatus().getStatusCode());
                    }
                    final Activity activity = activityRef.get();
                    if (activity != null) {
                        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Pressing OK starts the status's resolution flow with request
                                    // code 12345.
                                    result.getStatus().startResolutionForResult(activity, 12345);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).show();
                    }
                    // The callback hears of the failure right away, without waiting for the
                    // dialog.
                    if (loginCallback != null) {
                        loginCallback.onFails();
                    }
                }
            }
        }
    }

    /**
     * Shared end of the successful sign-in paths: cached account in onCreate and login, silent
     * sign-in, and the explicit sign-in result; callback is null when called from onCreate.
     */
    private void onLoginSuccess(final LoginCallback callback, GoogleSignInAccount account) {
        Log.d("Google", "Google onLoginSuccess");
        // Set before the activity check, so with no activity loggedIn can be true while the
        // clients keep their earlier values.
        loggedIn = true;
        Activity activity = activityRef.get();
        if (activity != null) {
            achievementsClient = Games.getAchievementsClient(activity, account);
            leaderboardsClient = Games.getLeaderboardsClient(activity, account);
            // true forces the leaderboard metadata to reload from the server; the returned task is
            // not awaited.
            leaderboardsClient.loadLeaderboardMetadata(true);
            Games.getGamesClient(activity, account).setViewForPopups(activity.getWindow().getDecorView());
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * Tries three ways in order: an account already holding the games scopes, a silent token
     * refresh, and finally the explicit sign-in screen.
     */
    @Override
    public void login(final LoginCallback callback) {
        // Stored first so onActivityResult can reach this caller after the explicit sign-in
        // returns.
        loginCallback = callback;
        final Activity activity = activityRef.get();
        if (activity != null) {
            // login with google signin api.
            final GoogleSignInOptions signInOption = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
            final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);

            if (GoogleSignIn.hasPermissions(account, signInOption.getScopeArray())) {
                onLoginSuccess(callback, account);
            } else {
                GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, signInOption);
                // The silentSignIn() method performs a silent token refresh for a user who's already
                // signed in to your app with a Google Account. If a client-side token is successfully
                // refreshed, the Task returned by the method provides a GoogleSignInAccount as its
                // result.
                signInClient.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Log.d("Google", "Slient Login success");
                            // The signed in account is stored in the task's result.
                            final GoogleSignInAccount account = task.getResult();
                            onLoginSuccess(callback, account);
                        } else {
                            if (callback != null) {
                                // The callback learns of the failure before the explicit sign-in
                                // starts. A later success through onActivityResult reaches it
                                // again as loginCallback.
                                callback.onFails();
                            }
                            // login failed, we should show the sign in explicitly.
                            Log.d("Google", "Slient Login failed, show the sign-in explicitly");
                            // A fresh client with the same default games options builds the
                            // sign-in intent; 327 is the code onActivityResult checks.
                            GoogleSignInClient client = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
                            Intent reqIntent = client.getSignInIntent();
                            activity.startActivityForResult(reqIntent, 327);
                        }
                    }
                });
            }
        } else {
            // With no activity there is nothing to sign in with, so the call fails at once.
            callback.onFails();
        }
    }

    @Override
    public void signIn(LoginCallback callback) {
        login(callback);
    }

    @Override
    public boolean isLoggedIn() {
        return loggedIn;
    }

    @Override
    public boolean isPlayServicesAvailable() {
        Activity activity = activityRef.get();
        if (activity != null) {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            // Any status other than SUCCESS, such as missing or outdated services, counts as
            // unavailable, as does a missing activity.
            int status = api.isGooglePlayServicesAvailable(activity);
            return status == ConnectionResult.SUCCESS;
        }
        return false;
    }

    @Override
    public void logout(final LoginCallback callback) {
        Activity activity = activityRef.get();
        if (activity != null) {
            // Signs out with the same default games options login uses; the clients built at login
            // are left in place.
            GoogleSignInClient client = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            client.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        loggedIn = false;
                        callback.onSuccess();
                    } else {
                        // A finished task that did not succeed was either cancelled or failed.
                        callback.onFails();
                    }
                }
            });
        } else {
            callback.onFails();
        }
    }

    @Override
    public void unlockAchievement(final String id, int steps, final LoginCallback callback) {
        if (isLoggedIn()) {
            if (achievementsClient != null) {
                SdkConfig.GameConfig.AchievementConfig cfg = SdkConfig.getInstance().game.achievements.get(id);
                if (cfg != null) {
                    if (cfg.incremental) {
                        // The failure listener only logs; the complete listener runs for both
                        // outcomes and is the one that reports to the callback.
                        achievementsClient.incrementImmediate(cfg.id, steps).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                                SdkLog.log("Step Achievement:" + e.getMessage());
                            }
                        }).addOnCompleteListener(new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(@NonNull Task<Boolean> task) {
                                if (task.isSuccessful()) {
                                    callback.onSuccess();
                                } else {
                                    callback.onFails();
                                }
                            }
                        });
                    } else {
                        achievementsClient.unlockImmediate(cfg.id).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                                SdkLog.log("Common Achievement:" + e.getMessage());
                            }
                        }).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    callback.onSuccess();
                                } else {
                                    callback.onFails();
                                }
                            }
                        });
                    }
                    // Returns so the trailing onFails runs only when no request was sent.
                    return;
                }
            }
            SdkLog.log("Achievement fails " + achievementsClient + " id " + id);
        } else {
            SdkLog.log("not login");
        }
        callback.onFails();
    }

    @Override
    public void showAchievements() {
        // Not logged in, no activity or no client all end silently, with no callback to report it.
        if (isLoggedIn()) {
            final Activity activity = activityRef.get();
            if (activity != null) {
                if (achievementsClient != null) {
                    achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object intent) {
                            launch((Intent) intent);
                        }

                        public void launch(Intent intent) {
                            // 328 is ignored by onActivityResult.
                            activity.startActivityForResult(intent, 328);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void submitScore(String id, long score, final LoginCallback callback) {
        // Needs both login and a client; an id missing from the SdkConfig leaderboards map also
        // ends in onFails.
        if (isLoggedIn() && leaderboardsClient != null) {
            SdkConfig.GameConfig.LeaderboardConfig config = SdkConfig.getInstance().game.leaderboards.get(id);
            if (config != null) {
                leaderboardsClient.submitScoreImmediate(config.id, score).addOnCompleteListener(new OnCompleteListener<ScoreSubmissionData>() {
                    @Override
                    public void onComplete(@NonNull Task<ScoreSubmissionData> task) {
                        if (task.isSuccessful()) {
                            callback.onSuccess();
                        } else {
                            // The try keeps a failing or null getException from skipping the
                            // onFails below.
                            try {
                                task.getException().printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            callback.onFails();
                        }
                    }
                });
                return;
            }
        }
        callback.onFails();
    }

    @Override
    public void showLeaderboards(final String... ids) {
        if (isLoggedIn()) {
            final Activity activity = activityRef.get();
            if (activity != null) {
                if (leaderboardsClient != null) {
                    Task<Intent> taskIntent;
                    // With no ids, or when the first id has no SdkConfig entry, all leaderboards
                    // are shown; only ids[0] is used, so showLeaderboards("a", "b") opens only a's
                    // board.
                    if (ids.length == 0) {
                        taskIntent = leaderboardsClient.getAllLeaderboardsIntent();
                    } else {
                        SdkConfig.GameConfig.LeaderboardConfig cfg = SdkConfig.getInstance().game.leaderboards.get(ids[0]);
                        if (cfg != null) {
                            taskIntent = leaderboardsClient.getLeaderboardIntent(cfg.id);
                        } else {
                            taskIntent = leaderboardsClient.getAllLeaderboardsIntent();
                        }
                    }
                    taskIntent.addOnSuccessListener(new OnSuccessListener() {
                        @Override
                        public void onSuccess(Object intent) {
                            launch((Intent) intent);
                        }

                        public void launch(Intent intent) {
                            // A launch failure is caught and shown as a toast instead of escaping
                            // the listener.
                            try {
                                activity.startActivityForResult(intent, 329);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                SdkEnv.toast("Show Leader Board fails, maybe you should upgrade your Play Game app");
                            }
                        }
                    });
                }
            }
        }
    }

}
