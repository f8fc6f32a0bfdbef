package com.google.android.gms.auth.api.signin;

import android.app.Activity;

/**
 * Stand-in for Play services' sign-in (Play services is not served): nobody is signed in unless a
 * test signs an account in with signInForTest.
 */
public class GoogleSignIn {
    static GoogleSignInAccount account;

    public static void signInForTest(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Activity activity) {
        return account;
    }

    /**
     * Ignores scopes; Play services checks each is granted.
     */
    public static boolean hasPermissions(GoogleSignInAccount account, String... scopes) {
        return account != null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
