/*
 * Listens for broadcasts and records one analytics event through MyTracker when the action is the
 * tweet composer's cancel action; other actions do nothing.
 */
package org.cocos2dx.cpp.myservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.cpp.myutils.MyTracker;

/**
 * @function:处理twitter分享的接收结果
 */
public class MyResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The constant is on the left, so a null action simply fails the match.
        if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(action)) {
            MyTracker.sendEvent("页面统计", "分享统计", "未分享离开", 1L);
        }
    }
}
