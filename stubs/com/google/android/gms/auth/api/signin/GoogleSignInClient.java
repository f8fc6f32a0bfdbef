package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play services' sign-in client (Play services is not served).
 */
public class GoogleSignInClient {
    /**
     * Completes at once from the account stored by signInForTest, while Play services may finish
     * this task later.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        if (GoogleSignIn.account == null) {
            return Task.failure(new Exception("Sign in required"));
        }
        return Task.success(GoogleSignIn.account);
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        GoogleSignIn.account = null;
        return Task.success(null);
    }
}
