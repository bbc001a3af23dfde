package com.android.billingclient.api;

/** Test code only: a paid purchase in the billing stand-in, as if bought on another device. */
public class PaidPurchase {
    public static void put(String productId) {
        BillingClient.sOwned.add(productId);
        BillingClient.sHistory.add(productId);
    }
}
