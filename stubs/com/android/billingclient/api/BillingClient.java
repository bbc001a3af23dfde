/*
 * Stand-in for Google Play Billing's client (not served here). No store and no payment exist: the
 * client knows only the products the app has queried, which have no listed price here, and a
 * purchase flow never completes, so it always answers unpaid (an unknown product: unavailable).
 * Paid purchases exist only when test code puts one into the owned and history lists; the app finds them
 * among the owned purchases until it consumes them, and in the history after that.
 */
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_UNAVAILABLE = 4;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<String> productIds);
    }

    static final List<String> sOwned = new ArrayList<>();
    static final List<String> sHistory = new ArrayList<>();

    private final PurchasesUpdatedListener mListener;
    private final Set<String> mProducts = new HashSet<>();
    private boolean mReady;

    public BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public int startConnection() {
        mReady = true;
        return OK;
    }

    public boolean isReady() {
        return mReady;
    }

    /** Each queried id becomes a known product; its price is empty, as nothing lists one here. */
    public Map<String, String> queryProductDetails(List<String> productIds) {
        Map<String, String> details = new LinkedHashMap<>();
        for (String id : productIds) {
            mProducts.add(id);
            details.put(id, "");
        }
        return details;
    }

    /** The flow closes without a payment, as when the buyer backs out. */
    public void launchBillingFlow(Activity activity, String productId) {
        mListener.onPurchasesUpdated(mProducts.contains(productId) ? USER_CANCELED : ITEM_UNAVAILABLE,
                new ArrayList<>());
    }

    public List<String> queryPurchases() {
        return new ArrayList<>(sOwned);
    }

    public List<String> queryPurchaseHistory() {
        return new ArrayList<>(sHistory);
    }

    public void consume(String productId) {
        sOwned.remove(productId);
    }
}
