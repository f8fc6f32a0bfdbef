package com.google.android.gms.common.api;

import android.app.Activity;

/**
 * Stand-in for Play services' status (Play services is not served); it has no resolution.
 */
public class Status {
    private final int code;
    private final String message;

    public Status(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getStatusCode() {
        return code;
    }

    public String getStatusMessage() {
        return message;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        throw new IllegalStateException("no resolution");
    }
}
