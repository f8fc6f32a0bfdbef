/*
 * Builds broadcast PendingIntents aimed at this receiver that carry a "TYPE" extra, plus an
 * optional "EXTRA" grade. On receipt, it dispatches by type to a TipMaster notification call
 * followed by an AndroidSdk track event. FLAG_UPDATE_CURRENT makes a repeat request for the same
 * code reuse the existing PendingIntent with fresh extras.
 */
package org.cocos2dx.cpp.myservice;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.client.AndroidSdk;

import org.cocos2dx.cpp.TipMaster;

/**
 * @function:VIP的广播接收推送消息
 */
public class VIPNotifyReceiver extends BroadcastReceiver {

    public static PendingIntent getIntent(Context context, int type) {
        //VIP相关
        Intent intent = new Intent(context, VIPNotifyReceiver.class);
        intent.putExtra("TYPE", type);
        // The request code is type + 33, so type 3 gives 36 and each type keeps a separate
        // PendingIntent.
        return PendingIntent.getBroadcast(context, type + 33, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getIntent(Context context, int type, int requestCode) {
        //VIP相关
        Intent intent = new Intent(context, VIPNotifyReceiver.class);
        intent.putExtra("TYPE", type);
        // A caller-chosen request code lets several PendingIntents of the same type exist side by
        // side.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent getIntent(Context context, int type, String grade) {
        //VIP相关
        Intent intent = new Intent(context, VIPNotifyReceiver.class);
        intent.putExtra("EXTRA", grade);
        intent.putExtra("TYPE", type);
        return PendingIntent.getBroadcast(context, type + 33, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing TYPE falls back to 1, the discount notice; values outside 1 to 4 do nothing.
        int type = intent.getIntExtra("TYPE", 1);
        switch (type) {
            case 1:
                TipMaster.notifyDiscountNotification(context);
                AndroidSdk.track("notice_sale");
                break;
            case 2:
                TipMaster.notifyNewPicture(context);
                TipMaster.startNotiNewPicture();
                AndroidSdk.track("notice_new");
                break;
            case 3:
                // The grade is null when the intent was built by an overload that does not set
                // "EXTRA".
                TipMaster.notifyUnfinished(context, intent.getStringExtra("EXTRA"));
                AndroidSdk.track("notice_undone");
                break;
            case 4:
                TipMaster.notifyGift(context);
                AndroidSdk.track("notice_gift");
                break;
        }
    }
}
