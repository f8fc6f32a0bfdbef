package com.android.client;

import android.view.View;

/**
 * Stand-in for the app SDK's native ad listeners (the SDK is not served).
 */
public class ClientNativeAd {
    public interface NativeAdLoadListener {
        void onNativeAdLoadSuccess(View view);

        void onNativeAdLoadFails();
    }

    public interface NativeAdClickListener {
        void onNativeAdClicked(View view);
    }
}
