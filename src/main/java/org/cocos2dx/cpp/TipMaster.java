package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;

import com.pixelArt.org.R;

import org.cocos2dx.cpp.myactivity.MyApplication;
import org.cocos2dx.cpp.myactivity.NotifyActivity;
import org.cocos2dx.cpp.myservice.VIPNotifyReceiver;

/**
 * Keeps the reminders of the four kinds of NotifyActivity.TYPE_* (1 discount, 2 new picture,
 * 3 unfinished picture, 4 gift): their switches, their alarms and their notifications, with the
 * gift countdown, the discount offer and the tip style. Its state lives in its own preferences
 * file, so it lasts across restarts.
 */
public class TipMaster {
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long NEW_PICTURE_DELAY = 24 * HOUR;
    private static final long UNFINISHED_DELAY = 2 * HOUR;
    private static final long GIFT_DELAY = 4 * HOUR;
    private static final long DISCOUNT_DELAY = HOUR;
    private static final int DISCOUNT_VALID = 24 * 60 * 60;
    private static final int GIFT_COUNT = 2;

    private static SharedPreferences sp;

    public static void init() {
        sp = context().getSharedPreferences("tip_master", Context.MODE_PRIVATE);
    }

    private static Context context() {
        return MyApplication.getContext();
    }

    // ---- switches, all on until switched off

    public static boolean isNotiDiscount() {
        return sp.getBoolean("noti_discount", true);
    }

    public static void notiDiscount(boolean on) {
        sp.edit().putBoolean("noti_discount", on).commit();
        if (on && discount()) {
            alarm(VIPNotifyReceiver.getIntent(context(), NotifyActivity.TYPE_VIP), sp.getLong("discount_start", 0) + DISCOUNT_DELAY);
        } else {
            cancel(VIPNotifyReceiver.getIntent(context(), NotifyActivity.TYPE_VIP));
        }
    }

    public static boolean isNotiNewPicture() {
        return sp.getBoolean("noti_new_picture", true);
    }

    public static void notiNewPicture(boolean on) {
        sp.edit().putBoolean("noti_new_picture", on).commit();
        if (on) {
            startNotiNewPicture();
        } else {
            stopNotiNewPicture();
            stopNotifyNewPicture();
        }
    }

    public static boolean isNotiUnfinished() {
        return sp.getBoolean("noti_unfinished", true);
    }

    public static void notiUnfinished(boolean on) {
        sp.edit().putBoolean("noti_unfinished", on).commit();
        String extra = sp.getString("unfinished", null);
        if (on && extra != null) {
            alarm(VIPNotifyReceiver.getIntent(context(), NotifyActivity.TYPE_UNFINISHED_PICTURE, extra), System.currentTimeMillis() + UNFINISHED_DELAY);
        } else {
            cancel(VIPNotifyReceiver.getIntent(context(), NotifyActivity.TYPE_UNFINISHED_PICTURE));
        }
    }

    public static boolean isNotiBooster() {
        return sp.getBoolean("noti_booster", true);
    }

    public static void notiBooster(boolean on) {
        sp.edit().putBoolean("noti_booster", on).commit();
        if (on && giftTime() > 0) {
            alarm(VIPNotifyReceiver.getIntent(context(), NotifyActivity.TYPE_SEND_GIFT), sp.getLong("gift_at", 0));
        } else {
            stopGift();
        }
    }

    // ---- scheduling

    private static void alarm(PendingIntent pi, long at) {
        AlarmManager manager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        manager.set(AlarmManager.RTC_WAKEUP, at, pi);
    }

    private static void cancel(PendingIntent pi) {
        AlarmManager manager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pi);
    }

    public static void startNotiNewPicture() {
        if (isNotiNewPicture()) {
            alarm(VIPNotifyReceiver.getIntent(context(), NotifyActivity.TYPE_NEW_PICTURE), System.currentTimeMillis() + NEW_PICTURE_DELAY);
        }
    }

    public static void stopNotiNewPicture() {
        cancel(VIPNotifyReceiver.getIntent(context(), NotifyActivity.TYPE_NEW_PICTURE));
    }

    public static void startNotifyNewPicture() {
        if (isNotiNewPicture()) {
            alarm(NotifyActivity.getIntent(context(), NotifyActivity.TYPE_NEW_PICTURE, null), System.currentTimeMillis() + NEW_PICTURE_DELAY);
        }
    }

    public static void stopNotifyNewPicture() {
        cancel(NotifyActivity.getIntent(context(), NotifyActivity.TYPE_NEW_PICTURE, null));
    }

    public static void startNotiUnfinished(String origin, String pictureName) {
        if (isNotiUnfinished()) {
            String extra = origin + "|" + pictureName;
            sp.edit().putString("unfinished", extra).commit();
            alarm(VIPNotifyReceiver.getIntent(context(), NotifyActivity.TYPE_UNFINISHED_PICTURE, extra), System.currentTimeMillis() + UNFINISHED_DELAY);
        }
    }

    public static void stopNotiUnfinished(String origin, String pictureName) {
        sp.edit().remove("unfinished").commit();
        cancel(VIPNotifyReceiver.getIntent(context(), NotifyActivity.TYPE_UNFINISHED_PICTURE));
    }

    // ---- the notifications the alarms post

    private static void notify(Context context, int type, String title, String text, String extra) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(type, new NotificationCompat.Builder(context, NotifyMaster.CHANNEL_ID)
                .setSmallIcon(R.mipmap.notice_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(NotifyActivity.getNotifyIntent(context, type, extra))
                .build());
    }

    public static void notifyDiscountNotification(Context context) {
        if (isNotiDiscount() && discount()) {
            notify(context, NotifyActivity.TYPE_VIP, context.getString(R.string.noti_discount), context.getString(R.string.discount_detail), null);
        }
    }

    public static void notifyNewPicture(Context context) {
        if (isNotiNewPicture()) {
            notify(context, NotifyActivity.TYPE_NEW_PICTURE, context.getString(R.string.new_picture), context.getString(R.string.new_picture_detail), null);
        }
    }

    public static void notifyUnfinished(Context context, String extra) {
        if (isNotiUnfinished() && extra != null) {
            notify(context, NotifyActivity.TYPE_UNFINISHED_PICTURE, context.getString(R.string.unfinish_picture), context.getString(R.string.unfinish_picture_detail), extra);
        }
    }

    public static void notifyGift(Context context) {
        if (isNotiBooster()) {
            notify(context, NotifyActivity.TYPE_SEND_GIFT, context.getString(R.string.noti_booster), context.getString(R.string.gift_detail), null);
        }
    }

    // ---- the guide: passing its notification page starts the discount offer once

    public static void guideComplete() {
        if (!sp.getBoolean("guide_complete", false)) {
            sp.edit().putBoolean("guide_complete", true).putLong("discount_start", System.currentTimeMillis()).commit();
            notiDiscount(isNotiDiscount());
        }
    }

    // ---- the gift countdown

    /**
     * Seconds until the gift is ready; 0 when it is ready or no countdown runs.
     */
    public static int giftTime() {
        long left = sp.getLong("gift_at", 0) - System.currentTimeMillis();
        return left > 0 ? (int) ((left + 999) / 1000) : 0;
    }

    /**
     * Starts a countdown unless one runs or a gift waits to be taken.
     */
    public static void startCountDownGiftTime() {
        if (sp.getLong("gift_at", 0) == 0) {
            sp.edit().putLong("gift_at", System.currentTimeMillis() + GIFT_DELAY).commit();
            notiBooster(isNotiBooster());
        }
    }

    public static int giftCount() {
        return sp.getLong("gift_at", 0) > 0 && giftTime() == 0 ? GIFT_COUNT : 0;
    }

    public static void clearGift() {
        sp.edit().putLong("gift_at", 0).commit();
    }

    public static void stopGift() {
        cancel(VIPNotifyReceiver.getIntent(context(), NotifyActivity.TYPE_SEND_GIFT));
    }

    // ---- the discount offer

    public static boolean discount() {
        long start = sp.getLong("discount_start", 0);
        return start > 0 && elapsedDiscountTime() < validDiscountTime();
    }

    public static int validDiscountTime() {
        return DISCOUNT_VALID;
    }

    public static int elapsedDiscountTime() {
        return (int) ((System.currentTimeMillis() - sp.getLong("discount_start", 0)) / 1000);
    }

    public static void stopDiscount() {
        sp.edit().putLong("discount_start", 0).commit();
        cancel(VIPNotifyReceiver.getIntent(context(), NotifyActivity.TYPE_VIP));
    }

    // ---- the tip style: 0 silent, 1 vibrate, 2 sound, 3 sound and vibrate

    public static void selectOptions(int option) {
        sp.edit().putInt("options", option).commit();
    }

    public static int options() {
        return sp.getInt("options", 3);
    }

    /**
     * The style as the phone lets it play: nothing in silent mode, vibration alone in vibrate mode.
     */
    public static int getRealOptions() {
        AudioManager audio = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return 0;
            case AudioManager.RINGER_MODE_VIBRATE:
                return options() & 1;
            default:
                return options();
        }
    }
}
