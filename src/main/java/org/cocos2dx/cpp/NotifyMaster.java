package org.cocos2dx.cpp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.pixelArt.org.R;

/**
 * Sets up what the reminders need at start: their notification channel.
 */
public class NotifyMaster {
    public static final String CHANNEL_ID = "pixel_reminder";

    public static void onCreate(Context context) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.setting_notice), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
