/*
 * Shows full-screen reminder screens for scheduled notifications and builds the PendingIntents
 * that open them or open MainActivity directly. The static builders put a type code and an
 * optional extra string on the intent, and onCreate reads them back to choose a screen. Only the
 * new-picture type builds a screen from onCreate; the VIP, unfinished and gift types finish at
 * once. While the screen is up it may loop an alarm sound and vibration, which stop on the first
 * user interaction or in onStop. The type, destroyed and ok fields are shared between the click
 * handlers, the countdown and onDestroy.
 */
package org.cocos2dx.cpp.myactivity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.android.client.PaymentSystemListener;
import com.android.client.SKUDetail;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.pixelArt.org.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.cpp.AutoUtils;
import org.cocos2dx.cpp.TipMaster;
import org.cocos2dx.cpp.myutils.PicassoUtils;
import org.cocos2dx.cpp.myutils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyActivity extends MyBaseActivity {
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_EXTRA = "extra";
    public static final String NEW_PICTURE = "NOTIFY_NEW_PICTURE";

    /**
     * Type read from the intent in onCreate; the click handlers and onDestroy branch on it later.
     */
    private int type;
    /**
     * Set in onDestroy so the discount countdown in setupVip stops reposting itself.
     */
    private boolean destroyed;
    /**
     * Set only when the new-picture ok button is pressed, so onDestroy does not schedule the
     * new-picture reminder again.
     */
    private boolean ok;

    public static final int TYPE_VIP = 1;
    public static final int TYPE_NEW_PICTURE = 2;
    public static final int TYPE_UNFINISHED_PICTURE = 3;
    public static final int TYPE_SEND_GIFT = 4;


    /**
     * @param type
     * 1. vip
     * 2. new pictures
     * 3. unfinished pictures
     * 4. gift
     * @param extra 附加信息
     * 3. title|preview
     */
    public static PendingIntent getNotifyIntent(Context context, int type, String extra) {
        // Each case uses its own request code: VIP 101, new picture 102, unfinished 503, gift 504.
        // Because of this the pending intents do not replace each other, and FLAG_UPDATE_CURRENT
        // refreshes the extras on a repeat call with the same type. Only VIP opens this activity;
        // the other types open MainActivity directly. An unknown type leaves pi null.
        Intent intent;
        PendingIntent pi = null;
        switch (type) {
            case TYPE_VIP:
                intent = new Intent(context, NotifyActivity.class);
                intent.putExtra(NotifyActivity.EXTRA_TYPE, type);
                intent.putExtra(NotifyActivity.EXTRA_EXTRA, extra);
                intent.putExtra("source", "notice_sale_enter");
                pi = PendingIntent.getActivity(context, type + 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case TYPE_NEW_PICTURE:
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("unfinished_picture", "tip");
                intent.putExtra("source", "notice_new_enter");
                pi = PendingIntent.getActivity(context, type + 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case TYPE_UNFINISHED_PICTURE:
                /**
                 * title|preview
                 */
                String[] split = extra.split("\\|");

                intent = new Intent(context, MainActivity.class);
                intent.putExtra("unfinished_picture", split[0]);
                intent.putExtra("source", "notice_undone_enter");
                pi = PendingIntent.getActivity(context, type + 500, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case TYPE_SEND_GIFT:
                intent = new Intent(context, MainActivity.class);
                intent.putExtra("receivegift", true);
                intent.putExtra("source", "notice_gift_enter");
                pi = PendingIntent.getActivity(context, type + 500, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }
        return pi;
    }

    /**
     * @param type
     * 1. vip
     * 2. new pictures
     * 3. unfinished pictures
     * 4. gift
     * @param extra 附加信息
     * 3. title|preview
     */
    public static PendingIntent getIntent(Context context, int requestCode, int type, String extra) {
        // The request code is supplied by the caller, so different reminders with the same type
        // can coexist as separate pending intents.
        Intent intent = new Intent(context, NotifyActivity.class);
        intent.putExtra(NotifyActivity.EXTRA_TYPE, type);
        intent.putExtra(NotifyActivity.EXTRA_EXTRA, extra);
        PendingIntent pi = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pi;
    }

    public static PendingIntent getIntent(Context context, int type, String extra) {
        // Uses request code type + 100. For TYPE_VIP this is 101 with the same target as
        // getNotifyIntent, so both calls resolve to one pending intent and the later extras win.
        return getIntent(context, type + 100, type, extra);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidSdk.onCreate(this);
        AutoUtils.setSize(NotifyActivity.this, 1080, 1920);
        Intent intent = getIntent();
        // A missing type defaults to 1, which is TYPE_VIP and finishes right away.
        type = intent.getIntExtra(NotifyActivity.EXTRA_TYPE, 1);
        String extra = intent.getStringExtra(NotifyActivity.EXTRA_EXTRA);
        String source = intent.getStringExtra("source");
        if (source != null) {
            AndroidSdk.track(source);
        }

        // The VIP, unfinished and gift cases return before any listener, sound or vibration is set
        // up. Only the new-picture path reaches the code below, and that path has already called
        // setContentView.
        switch (type) {
            case TYPE_NEW_PICTURE:
                setupNewPicture();
                AndroidSdk.track("alarm_new");
                break;
            case TYPE_UNFINISHED_PICTURE:
                finish();
                return;
            case TYPE_VIP:
                finish();
                return;
            case TYPE_SEND_GIFT:
                finish();
                return;
        }

        // Runs after setContentView because it works on the views that are already inflated.
        AutoUtils.auto(this);

        // 关闭提示
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu has a single item. Choosing it turns off the reminder category that
                // matches the current type and logs the matching close event.
                PopupMenu menu = new PopupMenu(view.getContext(), view);
                menu.getMenu().add(R.string.close_tip);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (type) {
                            case TYPE_NEW_PICTURE:
                                TipMaster.notiNewPicture(false);
                                AndroidSdk.track("alarm_new_close");
                                break;
                            case TYPE_UNFINISHED_PICTURE:
                                TipMaster.notiUnfinished(false);
                                AndroidSdk.track("alarm_undone_close");
                                break;
                            case TYPE_VIP:
                                TipMaster.notiDiscount(false);
                                AndroidSdk.track("alarm_sale_close");
                                break;
                            case TYPE_SEND_GIFT:
                                TipMaster.notiBooster(false);
                                AndroidSdk.track("alarm_gift_close");
                                break;
                        }
                        return true;
                    }
                });
                menu.show();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case TYPE_NEW_PICTURE:
                        AndroidSdk.track("alarm_new_cancel");
                        break;
                    case TYPE_UNFINISHED_PICTURE:
                        AndroidSdk.track("alarm_undone_cancel");
                        break;
                    case TYPE_VIP:
                        AndroidSdk.track("alarm_sale_cancel");
                        break;
                    case TYPE_SEND_GIFT:
                        AndroidSdk.track("alarm_gift_cancel");
                        break;
                }
                // The cancel event is tracked before leaving, because the back press ends this
                // screen.
                onBackPressed();
            }
        });

        // 0: none, 1: vibrate, 2: sound, 3: sound and vibrate
        int options = TipMaster.getRealOptions();
        // Case 3 plays the sound and also vibrates. It then falls into case 0, which does nothing.
        switch (options) {
            case 1:
                vibrate();
                break;
            case 2:
                playSound();
                break;
            case 3:
                playSound();
                vibrate();
            case 0:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops a looping alarm or vibration that would otherwise keep going
        // after the activity is hidden.
        stopSound();
        stopVibrate();
    }

    /**
     * Becomes true on the first user interaction, so sound and vibration are stopped only once.
     */
    boolean slient;
    MediaPlayer mediaPlayer;

    private void playSound() {
        // Loops on the alarm stream until stopSound. stopSound releases the player even when
        // prepare failed, because the field is assigned before the try.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        mediaPlayer.setLooping(true);
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_ALARM);
        // getRingtoneUri reads from the manager's cursor, so the cursor is loaded first. Index 0
        // is the first alarm tone in that list.
        manager.getCursor();
        Uri uri = manager.getRingtoneUri(0);

        try {
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            // If the data source cannot be set or prepared, the screen stays silent and the
            // failure is only logged.
            e.printStackTrace();
        }
    }

    private void stopSound() {
        if (mediaPlayer != null) {
            // Stop happens only while playing; the player is released and the field cleared either
            // way, so a later call does nothing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key press silences the alert the first time; later interactions skip this.
        if (!slient) {
            stopVibrate();
            stopSound();
            slient = true;
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // 第一个参数为等待指定时间后开始振动，振动的时间为第二个参数。
        // 后边的参数如果为-1就代表仅执行一次，如果是0则代表循环执行。执行规则为：等待第一个参数的时间->震动第二个参数的时间->等待第三个参数的时间->震动第四个参数的时间->循环…
        long[] pattern = {1000, 1000, 1000, 1000};
        // With index 2 the sequence is: wait 1 s, vibrate 1 s, then repeat wait 1 s, vibrate 1 s
        // until stopVibrate cancels it.
        vibrator.vibrate(pattern, 2); // 从下标2处开始循环
    }

    private void stopVibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // 停止震动
        vibrator.cancel();
    }

    private void setupVip() {
        setContentView(R.layout.full_discount);
        // SKU 1 supplies the shown price and is also the item bought by the button below.
        SKUDetail detail = AndroidSdk.getSKUDetail(1);
        final String extra = getIntent().getStringExtra(NotifyActivity.EXTRA_EXTRA);
        final TextView origin = (TextView) findViewById(R.id.price_discount_origin);
        TextView action = (TextView) findViewById(R.id.price_discount_action);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidSdk.pay(1, new PaymentSystemListener() {
                    @Override
                    public void onPaymentSuccess(int sku) {
                        super.onPaymentSuccess(sku);
                        // On success the purchase is first handled by the shared base-class
                        // routine with this reminder's extra, and then MainActivity opens with the
                        // paymentsuccess flag. A failed payment leaves the screen open.
                        MyBaseActivity.onPaymentSuccess(NotifyActivity.this, sku, extra);
                        Intent intent = new Intent(NotifyActivity.this, MainActivity.class);
                        intent.putExtra("paymentsuccess", true);
                        AndroidSdk.track("alarm_sale_enter");
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onPaymentFail(int sku) {
                        super.onPaymentFail(sku);
                    }
                });
            }
        });
        if (detail != null) {
            action.setText(getResources().getString(R.string.price_weekly_unit, detail.getPrice()));

            // Group 1 takes the leading non-digits as the currency unit, and group 2 takes
            // everything from the first digit on. The struck-through "original" price is twice the
            // real price. For example, "$1.99" gives the unit "$" and the number 1.99, so "$3.98"
            // is shown.
            String regex = "([^\\d]*)(\\d+.*\\d*)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(detail.getPrice());
            if (matcher.find()) {
                String currencyUnit = matcher.group(1);
                String currency = matcher.group(2);
                double price = Double.parseDouble(currency) * 2;
                String s = getResources().getString(R.string.price_weekly_unit, currencyUnit + price);
                s = String.format("    %s    ", s);
                origin.setText(s);
            }
        }
        // The strike-through is applied even when no SKU detail was found and the price text was
        // never set.
        origin.setPaintFlags(origin.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        // 倒计时
        final TextView timerView = (TextView) findViewById(R.id.price_discount_time);

        SdkEnv.postDelay(new Runnable() {
            @Override
            public void run() {
                // The remaining seconds are clamped at zero. For 3725 seconds: hour 1, minute
                // (3725 - 3600) / 60 = 2, second 3725 % 60 = 5, shown as "01:02:05".
                int elapse = TipMaster.validDiscountTime() - TipMaster.elapsedDiscountTime();
                elapse = elapse < 0 ? 0 : elapse;
                int hour = elapse / 3600;
                int minute = (elapse - hour * 3600) / 60;
                int second = elapse % 60;
                String time = String.format("%02d:%02d:%02d", hour, minute, second);
                timerView.setText(time);
                // The timer reposts itself every second until the activity is destroyed or the
                // time reaches zero.
                if (!destroyed && elapse > 0) {
                    SdkEnv.postDelay(this, 1000);
                }
            }
        }, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;

        // If the new-picture screen closes without the ok button, the reminder is scheduled again.
        if (type == TYPE_NEW_PICTURE && !ok) {
            TipMaster.startNotifyNewPicture();
        }
    }

    private void setupNewPicture() {
        setContentView(R.layout.noti_new_picture);

        // The cache holds a JSON array of objects with "origin" and "preview". An empty string or
        // an empty array makes the parse or getJSONObject(0) throw, and the catch below closes the
        // screen.
        String cache = SdkCache.cache().getString(NEW_PICTURE, "");
        try {
            JSONArray array = new JSONArray(cache);
            // Picks one entry at random. Math.random() stays below 1, so the index ranges from 0
            // to length - 1.
            JSONObject object = array.getJSONObject((int) (Math.random() * array.length()));
            final String origin = object.getString("origin");
            final String preview = object.getString("preview");
            PicassoUtils.networkFile(this, preview, R.mipmap.challenge_null, (ImageView) findViewById(R.id.image));
            findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(NotifyActivity.this, MainActivity.class);

                    // Stops both new-picture reminders and then restarts one of them through
                    // TipMaster before handing the picture's origin to MainActivity.
                    TipMaster.stopNotiNewPicture();
                    TipMaster.stopNotifyNewPicture();
                    TipMaster.startNotiNewPicture();

                    it.putExtra("unfinished_picture", origin);
                    startActivity(it);
                    AndroidSdk.track("alarm_new_enter");

                    // Marks the screen as confirmed so onDestroy does not reschedule the reminder.
                    ok = true;
                    finish();
                }
            });
            ((TextView)findViewById(R.id.title)).setText(R.string.new_picture);
            ((TextView)findViewById(R.id.desc)).setText(R.string.new_picture_detail);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void setupUnfinishedPicture() {
        setContentView(R.layout.noti_new_picture);
        Intent intent = getIntent();
        final String extra = intent.getStringExtra(NotifyActivity.EXTRA_EXTRA);
        // The split runs outside the try, so the extra must be non-null. A missing preview part
        // throws inside the try and closes the screen.
        String[] split = extra.split("\\|");

        try {
            final String title = split[0];
            final String preview = split[1];
            String folder = Tools.getFileName();
            // The preview is loaded from the app's own save folder as
            // <savePath><folder>/<preview>.png, with a placeholder image.
            PicassoUtils.networkFile(this, Tools.getSavePath() + folder + "/" + preview + ".png", R.mipmap.challenge_null, (ImageView) findViewById(R.id.image));
            findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(NotifyActivity.this, MainActivity.class);
                    it.putExtra("unfinished_picture", title);
                    startActivity(it);
                    // Clears the reminder for this title and preview once the user opens the
                    // picture.
                    TipMaster.stopNotiUnfinished(title, preview);
                    AndroidSdk.track("alarm_undone_enter");
                    finish();
                }
            });
            ((TextView)findViewById(R.id.title)).setText(R.string.unfinish_picture);
            ((TextView)findViewById(R.id.desc)).setText(R.string.unfinish_picture_detail);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void setupGift() {
        setContentView(R.layout.noti_gift);
        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(NotifyActivity.this, MainActivity.class);
                it.putExtra("receivegift", true);
                TipMaster.stopGift();
                startActivity(it);
                AndroidSdk.track("alarm_gift_enter");
                finish();
            }
        });
    }
}
