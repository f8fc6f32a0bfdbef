package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' signed-in account (Play services is not served).
 */
public class GoogleSignInAccount {
}
