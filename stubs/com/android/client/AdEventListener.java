package com.android.client;

/**
 * Stand-in for the app SDK's ad event listener (the SDK is not served); no-op callbacks.
 */
public class AdEventListener {
    public void onAdShow(String placementId, String creativityId, int adCategory) {
    }

    public void onAdClicked(String placementId, String creativityId, int adCategory) {
    }
}
