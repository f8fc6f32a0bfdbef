package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Stand-in for Twitter Kit's start-up call (Twitter Kit is not served): initialize needs nothing
 * more here.
 */
public class Twitter {
    public static void initialize(Context context) {
    }
}
