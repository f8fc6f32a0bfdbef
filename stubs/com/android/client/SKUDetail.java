package com.android.client;

/**
 * Stand-in for the app SDK's store product details (the SDK is not served).
 */
public class SKUDetail {
    private final String price;
    private final long priceAmountMicros;

    public SKUDetail(String price, long priceAmountMicros) {
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
