package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' sign-in options (Play services is not served).
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public String[] getScopeArray() {
        return new String[]{"games_lite"};
    }
}
