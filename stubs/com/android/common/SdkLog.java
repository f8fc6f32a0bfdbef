package com.android.common;

import android.util.Log;

/**
 * Stand-in for the app SDK's logger (the SDK is not served).
 */
public class SdkLog {
    public static void log(String message) {
        Log.d("SdkLog", message);
    }
}
