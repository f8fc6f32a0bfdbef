package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

/**
 * Stand-in for Play services' Auth entry (Play services is not served): the sign-in result holds
 * the account a test signed in, and fails otherwise.
 */
public class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        /**
         * Ignores data; Play services reads the result from it.
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(GoogleSignIn.getLastSignedInAccount(null));
        }
    }
}
