package com.android.client;

/**
 * Stand-in for the app SDK's billing callback (the SDK is not served); no-op callbacks.
 */
public class PaymentSystemListener {
    public void onPaymentSuccess(int billId) {
    }

    public void onPaymentFail(int billId) {
    }

    public void onPaymentSystemValid() {
    }

    public void onPaymentSystemError(int cause, String message) {
    }

    public void onPaymentCanceled(int billId) {
    }
}
