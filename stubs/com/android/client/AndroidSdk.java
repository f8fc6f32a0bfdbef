/*
 * Gives the app an SDK facade whose ad and billing callbacks are delivered through SdkEnv.post.
 * Ads never load or show unless fillRewardAds has set a flag in the "sdk_store" preferences; after
 * that, each rewarded ad shows, rewards and closes. pay and query report success only for bill ids
 * stored by recordPurchase, and getSKUDetail returns null until recordSku has run. Remote values
 * come from the SdkConfig settings. onCreate(Context) must run before any login or consent call,
 * because it loads both plug-ins by class name, once for each new application context, and throws
 * if either fails to load.
 */
package com.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.support.google.SdkConfig;
import com.support.google.ads.ConsentService;
import com.support.google.game.LoginService;

import java.util.Map;

/**
 * Stand-in for the app SDK's facade (the SDK is not served). Ads never fill and the store answers
 * unpaid, unless a test fills the rewarded ads or records a purchase. Remote config comes from
 * sdk_settings.json, and the Google games and GDPR calls go through the app's own plug-ins,
 * loaded by name.
 */
public class AndroidSdk {
    private static Context application;
    private static LoginService login;
    private static ConsentService consent;

    public static class Builder {
        PaymentSystemListener paymentListener;
        UserCenterListener userCenterListener;

        public Builder setPaymentListener(PaymentSystemListener listener) {
            paymentListener = listener;
            return this;
        }

        public Builder setUserCenterListener(UserCenterListener listener) {
            userCenterListener = listener;
            return this;
        }
    }

    /**
     * The plug-ins are loaded once for each application, as in each process of the app.
     */
    public static void onCreate(Context context) {
        SdkEnv.init(context);
        if (application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            login = (LoginService) plugin("com.support.ga.UCenter");
            consent = (ConsentService) plugin("com.support.gdpr.Consent");
            consent.init(application, SdkConfig.getInstance().gdpr);
        }
    }

    private static Object plugin(String name) {
        try {
            return Class.forName(name).newInstance();
        } catch (Exception e) {
            throw new RuntimeException("plug-in " + name, e);
        }
    }

    public static void onCreate(Activity activity, Builder builder) {
        onCreate(activity);
        SdkEnv.setActivity(activity);
        login.onCreate(activity);
        consent.start();
        final PaymentSystemListener listener = builder.paymentListener;
        if (listener != null) {
            SdkEnv.post(listener::onPaymentSystemValid);
        }
    }

    public static void onResume(Activity activity) {
        SdkEnv.setActivity(activity);
        login.onResume(activity);
    }

    public static void onDestroy() {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        login.onActivityResult(requestCode, resultCode, data);
    }

    public static void registerAdEventListener(AdEventListener listener) {
    }

    public static String getExtraData() {
        return SdkConfig.getInstance().settings.optJSONObject("extra").toString();
    }

    public static int getRemoteConfigInt(String key) {
        return SdkConfig.getInstance().settings.optJSONObject("remote").optInt(key);
    }

    public static void track(String event) {
        SdkLog.log("track " + event);
    }

    public static void track(String event, Map<String, ?> data) {
        SdkLog.log("track " + event + " " + data);
    }

    public static void track(String category, String action, String label, int value) {
        SdkLog.log("track " + category + "/" + action + "/" + label + "/" + value);
    }

    // Ads: nothing fills.
    public static void showFullAd(String tag) {
        SdkLog.log("no full ad for " + tag);
    }

    public static void showFullAd(String tag, final AdListener listener) {
        showFullAd(tag);
        SdkEnv.post(listener::onAdShowFails);
    }

    /**
     * Only a test's own call fills the rewarded ads, which then play to the end.
     */
    public static void fillRewardAds() {
        store().edit().putBoolean("fill_reward", true).commit();
    }

    public static void showRewardAd(String tag, final AdListener listener) {
        if (hasRewardAd(tag)) {
            SdkEnv.post(() -> {
                listener.onAdShow();
                listener.onAdReward(false);
                listener.onAdClosed();
            });
        } else {
            SdkLog.log("no reward ad for " + tag);
            SdkEnv.post(listener::onAdLoadFails);
        }
    }

    public static boolean hasRewardAd(String tag) {
        return store().getBoolean("fill_reward", false);
    }

    public static View peekNativeAdViewWithLayout(String tag, int layout, ClientNativeAd.NativeAdClickListener listener) {
        return null;
    }

    public static void loadNativeAd(String tag, int layout, final ClientNativeAd.NativeAdLoadListener listener) {
        SdkEnv.post(listener::onNativeAdLoadFails);
    }

    public static void showBanner(String tag, int position) {
    }

    public static void closeBanner(String tag) {
    }

    public static View getBannerView(String tag) {
        return null;
    }

    // Billing: unpaid unless a test has recorded the purchase, kept with the app's data.
    private static SharedPreferences store() {
        return SdkEnv.context().getSharedPreferences("sdk_store", Context.MODE_PRIVATE);
    }

    public static void recordSku(int billId, String price, long priceAmountMicros) {
        store().edit().putString("price" + billId, price).putLong("micros" + billId, priceAmountMicros).commit();
    }

    public static void recordPurchase(int billId) {
        store().edit().putBoolean("paid" + billId, true).commit();
    }

    public static void pay(final int billId, final PaymentSystemListener listener) {
        query(billId, listener);
    }

    public static void query(final int billId, final PaymentSystemListener listener) {
        SdkEnv.post(() -> {
            if (store().getBoolean("paid" + billId, false)) {
                listener.onPaymentSuccess(billId);
            } else {
                listener.onPaymentFail(billId);
            }
        });
    }

    public static SKUDetail getSKUDetail(int billId) {
        String price = store().getString("price" + billId, null);
        return price == null ? null : new SKUDetail(price, store().getLong("micros" + billId, 0));
    }

    // GDPR, through the Consent plug-in.
    public static boolean hasGDPR() {
        return consent.isEeaRequired();
    }

    public static void resetGDPR() {
        consent.collectConsent();
    }

    // Google games, through the UCenter plug-in.
    public static boolean isLogin() {
        return login != null && login.isLoggedIn();
    }

    public static String me() {
        return "{}";
    }

    private static LoginService.LoginCallback callback(final GoogleListener listener) {
        return new LoginService.LoginCallback() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onFails() {
                listener.onFails();
            }
        };
    }

    public static void loginGoogle(GoogleListener listener) {
        login.login(callback(listener));
    }

    public static void logoutGoogle(GoogleListener listener) {
        login.logout(callback(listener));
    }

    public static void updateGoogleLeaderBoard(String id, long score, GoogleListener listener) {
        login.submitScore(id, score, callback(listener));
    }

    public static void updateGoogleAchievement(String id, int steps, GoogleListener listener) {
        login.unlockAchievement(id, steps, callback(listener));
    }

    public static void showGoogleLeaderBoards() {
        login.showLeaderboards();
    }

    public static void showGoogleAchievements() {
        login.showAchievements();
    }

    public static void share(String filePath) {
        SdkLog.log("share " + filePath);
    }
}
