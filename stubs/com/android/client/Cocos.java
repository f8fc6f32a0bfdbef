package com.android.client;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the app SDK's cocos2d-x bridge (the SDK is not served): it hands the activity
 * lifecycle on to AndroidSdk, as the SDK's own screens do.
 */
public class Cocos {
    public static void onCreate(Activity activity) {
        AndroidSdk.onCreate(activity, new AndroidSdk.Builder());
    }

    public static void onResume(Activity activity) {
        AndroidSdk.onResume(activity);
    }

    public static void onPause() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AndroidSdk.onActivityResult(requestCode, resultCode, data);
    }
}
