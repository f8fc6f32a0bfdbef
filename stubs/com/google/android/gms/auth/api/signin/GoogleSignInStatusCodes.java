package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' sign-in status codes (Play services is not served).
 */
public class GoogleSignInStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;

    public static String getStatusCodeString(int code) {
        return code == SIGN_IN_FAILED ? "SIGN_IN_FAILED" : "STATUS " + code;
    }
}
