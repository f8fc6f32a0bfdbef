/*
 * Forwards analytics events to AndroidSdk.track, casting the long value to int, which drops its
 * high bits.
 */
package org.cocos2dx.cpp.myutils;

import com.android.client.AndroidSdk;

public class MyTracker {
    public static final int NOADREQUESTCODE = 1100;

    public static void sendEvent(String category, String action, String label, long value){
        AndroidSdk.track(category, action,
                label, (int) value);
    }
}
