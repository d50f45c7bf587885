package com.pelnerex.bubbleshooter.billing.model;

/**
 * Part of the in-app billing stand-in: one purchase, with the payload it was launched with.
 */
public class Purchase {

    private final String mSku;
    private final String mDeveloperPayload;

    public Purchase(String sku, String developerPayload) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }
}
