/*
 * Tracks whether ads may be personalized under EU consent rules and turns that into ad request
 * extras. init loads the last known state from SdkCache and must run before start, which asks the
 * consent SDK for a fresh status once per instance. When the user is in the EEA and the status is
 * still UNKNOWN, collectConsent loads and shows the consent form on the current activity. Each
 * settled outcome is written back through saveState, so the next init starts from it.
 */
package com.support.gdpr;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.android.common.SdkCache;
import com.android.common.SdkEnv;
import com.android.common.SdkLog;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.support.google.SdkConfig;
import com.support.google.ads.ConsentService;

import java.net.URL;

public class Consent implements ConsentService {

    /**
     * Whether consent rules apply; starts true on first run and is forced true when the status
     * update fails.
     */
    private boolean eeaRequired;

    private boolean inEea;

    /**
     * Saved to SdkCache as a boolean, so UNKNOWN is stored as false and reloads as
     * NON_PERSONALIZED.
     */
    private ConsentStatus consentStatus;

    private SdkConfig.GdprConfig gdprConfig;

    private boolean started;

    private Context context;

    private ConsentForm consentForm;

    /**
     * Shared by all collectConsent calls and never reset: a first failure leaves 2 and retries,
     * then 1, then 0, then -1 stops, so four attempts one second apart.
     */
    private int retriesLeft = 3;

    @Override
    public boolean isEeaRequired() {
        return eeaRequired;
    }

    @Override
    public boolean isInEea() {
        return inEea;
    }

    @Override
    public Bundle getAdRequestExtras() {
        // Every state other than PERSONALIZED, UNKNOWN included, gets npa=1, which asks for
        // non-personalized ads; personalized consent needs no extras, hence null.
        if (consentStatus == ConsentStatus.PERSONALIZED) {
            return null;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            return bundle;
        }
    }

    @Override
    public void init(Context context, SdkConfig.GdprConfig gdprConfig) {
        if (gdprConfig == null) {
            // Fails fast since start and collectConsent read gdprConfig fields.
            throw new RuntimeException("gdpr config is empty");
        }
        this.context = context;
        this.gdprConfig = gdprConfig;
        // First-run defaults: consent required, not in the EEA, non-personalized.
        this.eeaRequired = SdkCache.cache().getBoolean("__EEA_REQUIRE__", true);
        this.inEea = SdkCache.cache().getBoolean("__EEA__", false);
        this.consentStatus = (SdkCache.cache().getBoolean("__EEA_STATUS__", false) ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);
    }

    @Override
    public void start() {
        // Later calls do nothing; the flag is never reset.
        if (started) return;
        started = true;
        SdkLog.log("Consent#start " + gdprConfig.publisherId);
        ConsentInformation info = ConsentInformation.getInstance(context);
        //必须写上自己的测试ID才能达到测试效果
        info.addTestDevice("0CE3087180C0906BF7A5437369721923");
        info.addTestDevice("B267A4E81DA49824C038E8E0EBCECBB0");
        info.addTestDevice("C7CA9587CD37EE81CF7734878C5CC96E");
        info.addTestDevice("82C6EA4B007509300BC5D4AFC618FF48");
        // Makes the SDK treat requests from the listed test devices as coming from the EEA.
        info.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        info.requestConsentInfoUpdate(new String[]{gdprConfig.publisherId}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Consent.this.consentStatus = consentStatus;
                // isRequestLocationInEeaOrUnknown also counts an unknown location as EEA, and
                // eeaRequired simply follows it.
                Consent.this.inEea = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
                Consent.this.eeaRequired = Consent.this.inEea;
                SdkLog.log("Consent#success " + consentStatus + " EEA " + inEea);
                if (eeaRequired && consentStatus == ConsentStatus.UNKNOWN) {
                    SdkEnv.post(new Runnable() {
                        @Override
                        public void run() {
                            collectConsent();
                        }
                    });
                } else {
                    // No form needed, so the result is saved now; when the form is shown, saving
                    // waits for onConsentFormClosed.
                    saveState();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String error) {
                // User's consent status failed to update.
                Consent.this.consentStatus = ConsentInformation.getInstance(context).getConsentStatus();
                Consent.this.inEea = ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
                // UNKNOWN becomes NON_PERSONALIZED, so ads stay non-personalized when no status
                // can be fetched.
                if (Consent.this.consentStatus == ConsentStatus.UNKNOWN) {
                    Consent.this.consentStatus = ConsentStatus.NON_PERSONALIZED;
                }
                Consent.this.eeaRequired = true;
                SdkLog.log("Consent#error " + error + " EEA " + inEea + " status " + consentStatus);
                if (inEea && consentStatus == ConsentStatus.UNKNOWN) {
                    SdkEnv.post(new Runnable() {
                        @Override
                        public void run() {
                            collectConsent();
                        }
                    });
                } else {
                    saveState();
                }
            }
        });
    }

    /**
     * Writes the three keys init reads; only PERSONALIZED maps to true for the status key.
     */
    private void saveState() {
        SdkCache.cache().saveObject("__EEA_REQUIRE__", eeaRequired);
        SdkCache.cache().saveObject("__EEA__", inEea);
        SdkCache.cache().saveObject("__EEA_STATUS__", consentStatus == ConsentStatus.PERSONALIZED);
    }

    @Override
    public void collectConsent() {
        SdkLog.log("Consent#collect with " + gdprConfig.privacyUrl);
        Activity activity;
        URL privacyUrl;
        try {
            activity = SdkEnv.getActivity();
            if (activity == null || activity.isFinishing()) {
                throw new RuntimeException("Activity is not valid");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                throw new RuntimeException("Activity is destroyed");
            }
            privacyUrl = new URL(gdprConfig.privacyUrl);
        } catch (Exception e) {
            e.printStackTrace();
            SdkEnv.toast(e.getMessage());
            retriesLeft--;
            if (retriesLeft >= 0) {
                SdkEnv.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        collectConsent();
                    }
                }, 1000);
            }
            return;
        }
        consentForm = new ConsentForm.Builder(activity, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        SdkLog.log("ConsentF#loaded");
                        if (consentForm != null) {
                            try {
                                consentForm.show();
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                                SdkLog.log("Consent#error " + e.getLocalizedMessage());
                            }
                            // Cleared after one show, so a repeated load callback finds null and
                            // cannot show the form twice.
                            consentForm = null;
                        }
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                        SdkLog.log("ConsentF#opened");
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        SdkLog.log("ConsentF#closed " + consentStatus);
                        Consent.this.consentStatus = consentStatus;
                        // The user's choice goes into both the SDK and the cache, so later runs
                        // and getAdRequestExtras agree with it.
                        ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
                        saveState();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        SdkLog.log("ConsentF#error " + errorDescription);
                        SdkEnv.toast(errorDescription);
                    }
                })
                .withNonPersonalizedAdsOption()
                .withPersonalizedAdsOption()
                .build();
        consentForm.load();
    }
}
