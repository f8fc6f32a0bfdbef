package com.support.google.ads;

import android.content.Context;
import android.os.Bundle;

import com.support.google.SdkConfig;

/**
 * Stand-in for the app SDK's GDPR plug-in interface (the SDK is not served); the app's
 * com.support.gdpr.Consent implements it.
 */
public interface ConsentService {
    boolean isEeaRequired();

    boolean isInEea();

    Bundle getAdRequestExtras();

    void init(Context context, SdkConfig.GdprConfig config);

    void start();

    void collectConsent();
}
