/*
 * Posts a one-off reminder notification an hour after the service is created, but only when the
 * stored notice switch is on and the "pixelexit" flag is set. The delayed runnable calls
 * noticeTip, which picks one of four string resources at random and hands it to showNotice.
 * showNotice draws a "GO" label into a bitmap, puts that bitmap and the text into a custom
 * RemoteViews layout, and posts it under a fixed id. onDestroy drops the pending runnable so
 * nothing fires after the service stops, and onBind returns null because the service is only
 * started, not bound.
 */
package org.cocos2dx.cpp.myservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.pixelArt.org.R;

import java.util.Random;

import org.cocos2dx.cpp.myactivity.MainActivity;
import org.cocos2dx.cpp.myutils.SpUtil;

/**
 * @function:启动service在规定时间后发送提醒消息
 */
public class NoticeService extends Service {
    private Handler handler;
    /**
     * Wraps noticeTip so it can be posted with a delay and later removed from the handler in
     * onDestroy.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            noticeTip();
        }
    };
    /**
     * Rebuilt on every showNotice call; the field only keeps the most recent bitmap.
     */
    private Bitmap bitmap_progress;
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Reads the switch from this preferences file and the exit flag through SpUtil; the switch
        // defaults to true, so notices stay on until turned off.
        sharedPreferences = getSharedPreferences("pixel_coloring_sp", MODE_PRIVATE);
        boolean noticeOpen = sharedPreferences.getBoolean("noticeOpen", true);
        boolean isin = SpUtil.getBoolean(this, "pixelexit", false);

        handler = new Handler();
        if (noticeOpen) {//开关开启状态
            if (isin) {
                // 60 * 60 * 1000 = 3,600,000 ms, one hour; it is posted once and never
                // rescheduled.
                handler.postDelayed(runnable, 60 * 60 * 1000);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 显示通知
     */
    private void showNotice(String content) {
        // ARGB_8888 keeps an alpha channel, so the area getCanvas clears stays transparent behind
        // the label.
        bitmap_progress = Bitmap.createBitmap(getResources().
                getDimensionPixelOffset(R.dimen.d61), getResources().getDimensionPixelOffset(R.dimen.d27),
                Bitmap.Config.ARGB_8888);
        Paint paint9 = new Paint();
        paint9.setColor(ContextCompat.getColor(this, R.color.A0));
        Canvas canvas_progress = getCanvas(bitmap_progress);
        //设置绘制文本的字体
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Magettas Regular DEMO.otf");
        paint9.setTypeface(typeface);
        paint9.setTextSize(getResources().getDimensionPixelSize(R.dimen.s14));
        // Centres the label horizontally: for a 61 px width and 21 px of text, x9 = (61 - 21) / 2
        // = 20.
        float x = paint9.measureText("GO");
        float x9 = (getResources().getDimensionPixelSize(R.dimen.d61) - x) / 2;
        Paint.FontMetrics fm9 = paint9.getFontMetrics();
        // The baseline is half the height plus (|ascent| - descent) / 2, which puts the glyphs'
        // visual middle at the centre; for height 27, ascent -14 and descent 4 this gives 13 + 5 =
        // 18.
        canvas_progress.drawText("GO",
                x9, getResources().getDimensionPixelSize(R.dimen.d27) / 2 + (Math.abs(fm9.ascent) - fm9.descent) / 2, paint9);
        //通知栏
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, org.cocos2dx.cpp.NotifyMaster.CHANNEL_ID);
        mBuilder.setSmallIcon(R.mipmap.notice_icon);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notice_layout);
        remoteViews.setTextViewText(R.id.notice_tv, content);
        remoteViews.setImageViewBitmap(R.id.notice_go, bitmap_progress);
        mBuilder.setContent(remoteViews);
        // A tap anywhere on the root layout opens MainActivity, with request code 0 and no flags.
        remoteViews.setOnClickPendingIntent(R.id.notice_ll,
                PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                        0));
        Notification notify = mBuilder.build();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Because id 101 is fixed, a later notice replaces the one already shown instead of
        // stacking.
        manager.notify(101, notify);
    }

    private Canvas getCanvas(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        // CLEAR mode wipes every pixel to transparent whatever colour is passed.
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        return canvas;
    }

    private void noticeTip() {
        // nextInt(4) returns 0 to 3, and each value has a case, so a notice is always shown.
        int random = new Random().nextInt(4);
        switch (random) {
            case 0:
                showNotice(getResources().getString(R.string.notice_tip1));
                break;
            case 1:
                showNotice(getResources().getString(R.string.notice_tip2));
                break;
            case 2:
                showNotice(getResources().getString(R.string.notice_tip3));
                break;
            case 3:
                showNotice(getResources().getString(R.string.notice_tip4));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback and message, including the hourly
            // runnable.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
