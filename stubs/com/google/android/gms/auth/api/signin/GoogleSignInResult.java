package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' sign-in result (Play services is not served).
 */
public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    /**
     * The status message is always null in this stub.
     */
    public Status getStatus() {
        return new Status(isSuccess() ? 0 : GoogleSignInStatusCodes.SIGN_IN_FAILED, null);
    }
}
