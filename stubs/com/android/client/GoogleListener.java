package com.android.client;

/**
 * Stand-in for the app SDK's Google games callback (the SDK is not served).
 */
public interface GoogleListener {
    void onSuccess();

    void onFails();
}
