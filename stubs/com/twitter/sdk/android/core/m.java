package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Stand-in for Twitter Kit's start-up call under its shrunk name (Twitter Kit is not served):
 * a(Context) = Twitter.initialize, which needs nothing more here.
 */
public class m {
    public static void a(Context context) {
    }
}
