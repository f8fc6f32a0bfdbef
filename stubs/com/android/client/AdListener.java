package com.android.client;

/**
 * Stand-in for the app SDK's ad callback (the SDK is not served). The app overrides these and
 * calls super, so each is a no-op here.
 */
public class AdListener {
    public void onAdClosed() {
    }

    public void onAdShow() {
    }

    public void onAdShowFails() {
    }

    public void onAdLoadFails() {
    }

    public void onAdReward(boolean skipped) {
    }
}
