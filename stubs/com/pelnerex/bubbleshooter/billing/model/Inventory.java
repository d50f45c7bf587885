package com.pelnerex.bubbleshooter.billing.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the in-app billing stand-in: the purchases the store holds, by sku.
 */
public class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }

    public void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }
}
