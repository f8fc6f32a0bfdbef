/*
 * Base activity for the app's screens, tying the activity lifecycle to AndroidSdk for payments,
 * ads and activity results, and keeping the window in immersive mode. onCreate registers the
 * activity with MyApplication and sets up the SDK listeners. When the payment system reports it is
 * valid, a chained purchase query restores the paid state. A purchase found this way goes through
 * the static onPaymentSuccess, which stores the "paymentsuccess" flag. showFullStart and
 * showRewardAd1 read that flag and show no ad once it is set. setContentView must run before
 * hideNavigationBar, because it assigns the decor view that hideNavigationBar uses.
 */
package org.cocos2dx.cpp.myactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.client.AdListener;
import com.android.client.AndroidSdk;
import com.android.client.PaymentSystemListener;
import com.android.client.UserCenterListener;
import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.pixelArt.org.R;

import org.cocos2dx.cpp.TipMaster;
import org.cocos2dx.cpp.myutils.PreData;
import org.json.JSONObject;

import java.lang.reflect.Method;

public abstract class MyBaseActivity extends AppCompatActivity {
    private View decorView;
    /**
     * Saved in a field so that the delayed runnable in hideNavigationBar reads the flags built on
     * the same call.
     */
    private int uiOptions;
    /**
     * When true, the next onResume tries an interstitial at the "home" placement and then clears
     * the flag; onCreate starts it at false.
     */
    public boolean homeFlag;
    Handler mHandler;
    /**
     * In-memory mirror of a successful purchase; set only by onPaymentSuccess and not reset by any
     * code here.
     */
    public static boolean paymentSuccess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so MyApplication's list holds only activities
        // not yet destroyed.
        MyApplication.getInstance().addActivity(this);
        homeFlag = false;
        AndroidSdk.onCreate(
                this,
                new AndroidSdk.Builder()
                        .setPaymentListener(new PaymentSystemListener() {
                            @Override
                            public void onPaymentSuccess(int payId) {
                                super.onPaymentSuccess(payId);

                                Log.e("chfq", "===Payment success==");
                            }

                            @Override
                            public void onPaymentFail(int code) {
                                super.onPaymentFail(code);
                                Log.e("chfq", "===Payment fail==");
                            }

                            @Override
                            public void onPaymentSystemValid() {
                                super.onPaymentSystemValid();

                                Log.e("chfq", "===PaymentSystemValid==");
                                // Records that billing is available before querying, so the flag
                                // is stored even if every query then fails.
                                PreData.putDB(MyBaseActivity.this, "PaymentSystemValid", true);
                                // Queries the four bills in order: weekly discount, weekly,
                                // monthly, yearly. The chain stops at the first one reported as
                                // purchased.
                                query(MyNoAdActivity.BILL_WEEKLY_DISCOUNT, MyNoAdActivity.BILL_WEEKLY, MyNoAdActivity.BILL_MONTHLY, MyNoAdActivity.BILL_YEARLY);
                            }
                        })
                        .setUserCenterListener(new UserCenterListener() {
                            @Override
                            public void onReceiveLoginResult(boolean success) {
                                Log.e("chfq", "login? " + success);
                            }

                            @Override
                            public void onReceiveInviteResult(boolean success) {
                                Log.e("chfq", "invite? " + success);
                            }

                            @Override
                            public void onReceiveChallengeResult(int won) {
                                Log.e("chfq", "challenge?  count: " + won);
                            }

                            @Override
                            public void onReceiveLikeResult(boolean success) {
                                Log.e("chfq", "like? " + success);
                            }

                            @Override
                            public void onReceiveFriends(String friendDetails) {
                                Log.e("chfq", "friends: " + friendDetails);
                            }
                        })
        );

        AndroidSdk.registerAdEventListener(MyApplication.adEventListener);
        if (TipMaster.isNotiNewPicture()) {
            // Started on every onCreate of any subclass while the new-picture notification setting
            // is on.
            TipMaster.startNotiNewPicture();
        }
    }

    // Queries each bill in turn until one is found to be purchased.
    private void query(int... payIds) {
        // With no ids nothing is queried, and the stored flag is left unchanged.
        if (payIds.length > 0) {
            AndroidSdk.query(payIds[0],
                    new PaymentSystemListener() {
                        // Position in payIds of the bill currently being queried; this one
                        // listener instance is reused for every step of the chain.
                        int idx = 0;

                        @Override
                        public void onPaymentSuccess(int billId) {
                            super.onPaymentSuccess(billId);
                            Log.e("chfq", "payment onPaymentSuccess: " + billId);

                            // Calls the static onPaymentSuccess below, not this listener's own
                            // method, so the paid flag and tracking events are recorded.
                            MyBaseActivity.onPaymentSuccess(MyBaseActivity.this, billId, "query");
                        }

                        @Override
                        public void onPaymentFail(int code) {
                            Log.e("chfq", "payment onPaymentFail: " + code);
                            idx++;
                            if (idx < payIds.length) {
                                AndroidSdk.query(payIds[idx], this);
                            } else {
                                super.onPaymentFail(code);
                                // Reached only after every id has failed, for example the fourth
                                // failure for four ids. It clears a paid state stored earlier.
                                PreData.putDB(getApplicationContext(), "paymentsuccess", false);
                            }
                        }
                    });
        }
    }

    /**
     * Marks the user as paid and stores billId in SdkCache. It then sends three tracking events:
     * sourceName, a day count since this version's launch tagged with the version name, and a day
     * count since the first launch.
     */
    public static void onPaymentSuccess(Context context, int billId, String sourceName) {
        PreData.putDB(context, "paymentsuccess", true);
        SdkCache.cache().saveObject("bill", billId);
        TipMaster.stopDiscount();
        AndroidSdk.track(sourceName);
        long thisTime = System.currentTimeMillis();
        String key = MyApplication.thisVersionLaunchTime();
        // Whole days elapsed plus one, so the same day counts as day 1. If the launch time was
        // stored 36 hours ago, 129,600,000 ms / 86,400,000 = 1, giving 2 and the event
        // "vip_2day_v" plus the version. A missing key defaults to now, which gives day 1.
        int days = (int) ((thisTime - SdkCache.cache().getLong(key, thisTime)) / 1000 / 60 / 60 / 24) + 1;
        String name = String.format("vip_%dday_v%s", days, SdkEnv.env().versionName);
        AndroidSdk.track(name);
        days = (int) ((thisTime - SdkCache.cache().getLong("APP_FIRST_LAUNCH_TIME", thisTime)) / 1000 / 60 / 60 / 24) + 1;
        name = String.format("vip_%dday", days);
        AndroidSdk.track(name);
        paymentSuccess = true;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        super.setContentView(layoutResId);
        // The decor view and handler are created here rather than in onCreate, so they exist only
        // after a layout is set.
        decorView = getWindow().getDecorView();
        mHandler = new Handler();
        view_title_bar = findViewById(R.id.view_title_bar);
        // Layouts without a view_title_bar view skip this step. Where present, its height is set
        // to the status bar height so that content starts below the status bar.
        if (null != view_title_bar) {
            ViewGroup.LayoutParams layoutParams = view_title_bar.getLayoutParams();
            layoutParams.height = getStatusHeight(this);
            view_title_bar.setLayoutParams(layoutParams);
        }
        hideNavigationBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded on every resume, before the home interstitial is considered.
        AndroidSdk.onResume(this);
        if (homeFlag) {
            showFullStart("home", "full_custom_interval");
            homeFlag = false;
        }
    }

    public void showFullStart(String fullPos, String fullTime) {
        showFullStart(fullPos, fullTime, false);
    }

    /**
     * Interval-gated interstitial. fullTime is the stored key for the last show time and also the
     * remote-config key for the minimum gap in seconds. fullPos is the ad placement.
     */
    public void showFullStart(String fullPos, String fullTime, boolean reward) {
        // A stored purchase suppresses every interstitial, whatever the placement or interval.
        boolean has = PreData.getDB(this, "paymentsuccess", false);
        if (has) {
            return;
        }
        long lastPopAdTime = PreData.getDB(this, fullTime, 0L);
        // -1 marks a skipped turn: reset and show nothing this time
        if (lastPopAdTime == -1) {
            // Writing 0 means the next call takes the "never shown" branch and shows at once.
            PreData.putDB(this, fullTime, 0l);
            return;
        }
        long now = System.currentTimeMillis();
        Log.e("chfq", "====lastPopAdTime====" + lastPopAdTime);
        // 0 means never shown: show now, stamp the time and skip the interval check below.
        if (lastPopAdTime == 0) {
            if (reward) {
                AndroidSdk.showFullAd(fullPos, new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.e("chfq", "onAdClosed");
                        // Only a shown or closed ad sets "sharefull"; a failed show leaves it
                        // unchanged.
                        PreData.putDB(MyBaseActivity.this, "sharefull", true);
                    }

                    @Override
                    public void onAdShow() {
                        super.onAdShow();
                        Log.e("chfq", "onAdShow");
                        PreData.putDB(MyBaseActivity.this, "sharefull", true);
                    }

                    @Override
                    public void onAdShowFails() {
                        super.onAdShowFails();
                        Log.e("chfq", "onAdShowFails");
                    }
                });
            } else {
                AndroidSdk.showFullAd(fullPos);
            }
            // The timestamp is stored right after the show request, so it is stored even if the
            // SDK later reports a show failure.
            PreData.putDB(this, fullTime, now);
            return;
        }
        try {
            String extra = AndroidSdk.getExtraData();
            JSONObject json = new JSONObject(extra);
            // optLong gives 0 for a missing key, and then the check below passes on any call after
            // the first. If the extra data is not valid JSON, the exception skips the ad entirely.
            long interval = json.optLong(fullTime);
            long time = (now - lastPopAdTime);
            Log.e("chfq", "interval=" + interval + "=time=" + time);
            // The interval is in seconds: a value of 60 gives a 60,000 ms gap.
            if (time >= interval * 1000) {
                Log.e("chfq", "====now - lastPopAdTime=====");
                if (reward) {
                    AndroidSdk.showFullAd(fullPos, new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.e("chfq", "onAdClosed");
                            PreData.putDB(MyBaseActivity.this, "sharefull", true);
                        }

                        @Override
                        public void onAdShow() {
                            super.onAdShow();
                            Log.e("chfq", "onAdShow");
                            PreData.putDB(MyBaseActivity.this, "sharefull", true);
                        }

                        @Override
                        public void onAdShowFails() {
                            super.onAdShowFails();
                            Log.e("chfq", "onAdShowFails");
                        }
                    });
                } else {
                    AndroidSdk.showFullAd(fullPos);
                }
                PreData.putDB(this, fullTime, now);
            }
        } catch (Exception e) {
        }
    }

    public int getStatusHeight(Activity activity) {
        int statusBarHeight = 0;
        // Looks the platform dimension up by name and returns 0 when the resource is absent. The
        // activity argument is not read.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

    private void hideNavigationBar() {
        uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 19) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // Clears the hide-navigation bit now, then 100 ms later applies the saved flags together
        // with uiOptions. Each call therefore sets the bit again instead of leaving it at its old
        // value.
        final int origin = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(origin & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        SdkEnv.postDelay(new Runnable() {
            @Override
            public void run() {
                decorView.setSystemUiVisibility(origin | uiOptions);
            }
        }, 100);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive flags can be lost when the window loses focus, for example behind a
            // dialog, so they are applied again each time focus returns.
            hideNavigationBar();
        }
    }

    /**
     * Starts from the platform config_showNavigationBar resource and returns false if that
     * resource is missing.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // The qemu.hw.mainkeys system property overrides the resource value
        try {
            // SystemProperties is not public API, so it is reached by reflection. Any failure
            // keeps the value taken from the resource.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // Only "1" and "0" change the result; an empty value or any other value keeps the
            // resource value.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the SDK after the framework has handled it.
        AndroidSdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
    }

    /**
     * Optional status-bar spacer found in setContentView; it stays null when the layout does not
     * contain it.
     */
    View view_title_bar;

    /**
     * Shows a rewarded ad unless the user has paid. If the ad fails to load or to show, it falls
     * back to the interval-gated interstitial in reward mode, which can still set "sharefull".
     */
    public void showRewardAd1(String fullPos, String fullTime) {
        boolean has = PreData.getDB(this, "paymentsuccess", false);
        if (has) {
            return;
        }
        AndroidSdk.showRewardAd(fullPos, new AdListener() {
            @Override
            public void onAdShow() {
                super.onAdShow();
                Log.e("chfq", "onAdShow");
                PreData.putDB(MyBaseActivity.this, "sharefull", true);
            }

            @Override
            public void onAdReward(boolean valid) {
                super.onAdReward(valid);
                Log.e("chfq", "onAdReward");
                // Set whatever the value of valid, just as on show and on close.
                PreData.putDB(MyBaseActivity.this, "sharefull", true);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("chfq", "onAdClosed");
                PreData.putDB(MyBaseActivity.this, "sharefull", true);
            }

            @Override
            public void onAdLoadFails() {
                super.onAdLoadFails();
                Log.e("chfq", "onAdLoadFails");
                // A load failure uses the same fullPos and fullTime, so the interstitial obeys
                // that key's interval and the -1 and 0 states.
                showFullStart(fullPos, fullTime, true);
            }

            @Override
            public void onAdShowFails() {
                super.onAdShowFails();
                Log.e("chfq", "onAdShowFails");
                showFullStart(fullPos, fullTime, true);
            }
        });
    }
}
