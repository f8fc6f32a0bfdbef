/*
 * Subscription shop screen. onCreate picks one of two layouts by the remote "shop_vip" value, then
 * fills in SKU prices and wires the buttons. A buy or restore button starts AndroidSdk.pay or a
 * chained query. On success, the inherited static onPaymentSuccess records the purchase, the bill
 * id is set as the activity result code, and the screen finishes. On destroy, a view counter in
 * SdkCache goes up when no discount is running and nothing has been bought. The static success
 * method shows a confirmation dialog after a delay.
 */
package org.cocos2dx.cpp.myactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.android.client.PaymentSystemListener;
import com.android.client.SKUDetail;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.pixelArt.org.R;

import java.util.HashMap;

import org.cocos2dx.cpp.AutoUtils;
import org.cocos2dx.cpp.TipMaster;
import org.cocos2dx.cpp.myutils.MyTracker;
import org.cocos2dx.cpp.myutils.PreData;

public class MyNoAdActivity extends MyBaseActivity implements View.OnClickListener {
    public static final int BILL_WEEKLY_DISCOUNT = 1;
    public static final int BILL_WEEKLY = 2;
    public static final int BILL_MONTHLY = 3;
    public static final int BILL_YEARLY = 4;
    public static final int[] BILL_TO_VIP_LEVEL = new int[]{3, 2, 2, 1, 0};

    /**
     * Remote config key; a value of 1 selects activity_vip_alpha and any other value selects
     * activity_vip.
     */
    public static final String KEY_REMOTE_AB = "shop_vip";
    public static final String NO_AD_DETAIL_VIEW_COUNT = "NO_AD_DETAIL_VIEW_COUNT";
    /**
     * Taken from the "source" intent extra, with "unknown" as the default. It names the purchase
     * tracking event, or "query_" plus this value for a restore.
     */
    private String source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AndroidSdk.getRemoteConfigInt(KEY_REMOTE_AB) == 1) {
            setContentView(R.layout.activity_vip_alpha);
        } else {
            setContentView(R.layout.activity_vip);
        }
        source = getIntent().getStringExtra("source");
        if (source == null) {
            source = "unknown";
        }
        AutoUtils.setSize(this, 1080, 1920);
        AutoUtils.auto(this);
        findView();
        setPrices();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!TipMaster.discount()) {
            if (!PreData.getDB(this, "paymentsuccess", false)) {
                // Counts shop visits that ended without a purchase; visits while a discount is
                // active are not counted.
                int vc = SdkCache.cache().getInt(NO_AD_DETAIL_VIEW_COUNT, 0) + 1;
                SdkCache.cache().saveObject(NO_AD_DETAIL_VIEW_COUNT, vc);
            }
        }
    }

    private void setPrices() {
        SKUDetail skuDetail;
        skuDetail = AndroidSdk.getSKUDetail(BILL_WEEKLY);
        if (skuDetail != null) {
            // Only the weekly price has a fixed fallback text; the monthly and yearly labels keep
            // their layout text when no SKU detail is available.
            TextView v = (TextView) findViewById(R.id.trial_price);
            v.setText(getString(R.string.trial_price, skuDetail.getPrice()));
        } else
            ((TextView) findViewById(R.id.trial_price)).setText(getString(R.string.trial_price, "$4.99"));
        skuDetail = AndroidSdk.getSKUDetail(BILL_MONTHLY);
        if (skuDetail != null) {
            TextView view = (TextView) findViewById(R.id.month_price);
            String price = skuDetail.getPrice();
            // The null checks let this code serve a layout that lacks these price views.
            if (null != view)
                view.setText(price);
            view = (TextView) findViewById(R.id.month_price_origin);
            if (null != view) {
                // Struck-through "original" price shown as double the monthly price
                long amount = skuDetail.getPriceAmountMicros() / 1000000;
                // Whole units come from integer division, so 4,990,000 micros gives 4, and 4 / 0.5
                // gives 8.0. The first character of the store price, such as "$" in "$4.99", is
                // put in front, giving "$8.0".
                price = price.substring(0, 1) + (float) (amount / 0.5);
                view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                view.setText(String.format("    %s    ", price));
            }
        }
        skuDetail = AndroidSdk.getSKUDetail(BILL_YEARLY);
        if (skuDetail != null) {
            TextView view = (TextView) findViewById(R.id.year_price);
            String price = skuDetail.getPrice();
            if (null != view)
                view.setText(price);
            view = (TextView) findViewById(R.id.year_price_origin);
            if (null != view) {
                // Struck-through "original" price shown as five times the yearly price
                long amount = skuDetail.getPriceAmountMicros() / 1000000;
                // For example, 20,990,000 micros gives 20, and 20 / 0.2 gives 100.0, so "$20.99"
                // becomes "$100.0".
                float f = (float) (amount / 0.2);
                price = price.substring(0, 1) + f;
                view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                view.setText(String.format("    %s    ", price));
            }
        }
    }

    private void findView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.trial).setOnClickListener(this);
        findViewById(R.id.restore).setOnClickListener(this);
        View view;
        // The year button is wired only when a month button exists in the inflated layout.
        if (null != (view = findViewById(R.id.month))) {
            view.setOnClickListener(this);
            findViewById(R.id.year).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.trial:
                pay(BILL_WEEKLY);
                break;
            case R.id.month:
                pay(BILL_MONTHLY);
                break;
            case R.id.year:
                pay(BILL_YEARLY);
                break;
            case R.id.restore:
                MyTracker.sendEvent("去广告", "恢复购买点击", "", 1L);
                query(BILL_WEEKLY_DISCOUNT, BILL_WEEKLY, BILL_MONTHLY, BILL_YEARLY);
                break;
            default:
                break;

        }
    }

    // Queries each bill in turn until one is found to be purchased.
    private void query(int... payIds) {
        if (payIds.length > 0) {
            AndroidSdk.query(payIds[0],
                    new PaymentSystemListener() {
                        int idx = 0;

                        @Override
                        public void onPaymentSuccess(int paymentId) {
                            super.onPaymentSuccess(paymentId);
                            Log.e("chfq", "payment onPaymentSuccess: " + paymentId);
                            MyNoAdActivity.onPaymentSuccess(MyNoAdActivity.this, paymentId, "query_" + source);
                            // The bill id (1 to 4) becomes the result code the caller receives,
                            // the same as after a direct purchase.
                            setResult(paymentId);
                            finish();
                        }

                        @Override
                        public void onPaymentFail(int code) {
                            Log.e("chfq", "payment onPaymentFail: " + code);
                            idx++;
                            if (idx < payIds.length) {

                                AndroidSdk.query(payIds[idx], this);
                            } else {
                                // Unlike the base query, a failed restore does not clear the
                                // stored paid flag.
                                super.onPaymentFail(code);
                            }
                        }
                    });
        }
    }

    /**
     * After 500 ms, inflates the confirmation layout and shows it as a full dialog. Both the ok
     * and close buttons dismiss it, and any dismissal is passed on to onDismiss, which is called
     * without a null check.
     */
    public static void success(Activity activity, DialogInterface.OnDismissListener onDismiss) {
        SdkEnv.postDelay(new Runnable() {
            @Override
            public void run() {
                View view = activity.getLayoutInflater().inflate(R.layout.vip_success, null, false);
                AutoUtils.setSize(activity, 1080, 1920);
                AutoUtils.auto(view);
                AlertDialog alertDialog = SdkEnv.showFullDialog(activity, view, true);
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                };

                view.findViewById(R.id.ok).setOnClickListener(onClickListener);
                view.findViewById(R.id.close).setOnClickListener(onClickListener);
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onDismiss.onDismiss(dialog);
                    }
                });
            }
        }, 500);
    }

    private void pay(int payId) {
        MyTracker.sendEvent("去广告", "好的点击", "", 1L);
        // A failed purchase only logs, so the shop stays open for another try.
        AndroidSdk.pay(payId, new PaymentSystemListener() {
            @Override
            public void onPaymentSuccess(int paymentId) {
                super.onPaymentSuccess(paymentId);
                Log.e("chfq", "payment success: " + paymentId);
                MyNoAdActivity.onPaymentSuccess(MyNoAdActivity.this, paymentId, source);
                // Sent after onPaymentSuccess has tracked the source and day-count events.
                AndroidSdk.track("shop_vip_paid", new HashMap<String, String>());
                setResult(paymentId);
                finish();
            }

            @Override
            public void onPaymentFail(int code) {
                super.onPaymentFail(code);
                Log.e("chfq", "payment onPaymentFail: " + code);
            }
        });
    }
}
