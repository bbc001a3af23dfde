/*
 * Purchases through Play Billing. init connects the billing client; getGoodsInfo asks it for the
 * game's products and keeps their prices for getPrice. Results reach the game as events: the
 * products' prices (SOUl_SDK_PAY_GOODS), a delivered purchase (SOUl_SDK_PAY_SUCCESS, then
 * consumed so it is delivered once), a purchase that did not complete (SOUl_SDK_PAY_FAIL), a
 * product billing does not know (SOUl_SDK_PAY_UNKNOWN), and the purchase history
 * (SOUl_SDK_PAY_HISTORY, or SOUl_SDK_PAY_RESUME per purchase when resuming).
 */
package org.cocos2dx.javascript.Soul;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.SDKWrapper;

public class SoulPay implements BillingClient.PurchasesUpdatedListener {
    private static SoulPay mInstance;
    private BillingClient mBillingClient;
    private boolean mCanPay = false;
    private final Map<String, String> mPrices = new HashMap<>();
    private String mPaySku = "";

    public static SoulPay getInstance() {
        if (mInstance == null) {
            mInstance = new SoulPay();
        }
        return mInstance;
    }

    public void init() {
        mBillingClient = new BillingClient(this);
        mPrices.clear();
        mCanPay = mBillingClient.startConnection() == BillingClient.OK;
    }

    public boolean isCanPay() {
        return mCanPay;
    }

    public boolean isConnection() {
        return mBillingClient.isReady();
    }

    public void getGoodsInfo(List<String> skus) {
        Map<String, String> details = mBillingClient.queryProductDetails(skus);
        mPrices.putAll(details);
        SDKWrapper.getInstance().event("SOUl_SDK_PAY_GOODS", new Gson().toJson(details));
    }

    /**
     * Returns "" for a product that the details query did not return.
     */
    public String getPrice(String sku) {
        if (!mPrices.containsKey(sku)) {
            Log.e("SoulPay", "no price for unknown sku " + sku);
            return "";
        }
        return mPrices.get(sku);
    }

    public void payItem(String sku) {
        mPaySku = sku;
        mBillingClient.launchBillingFlow(SDKWrapper.getInstance().getActivity(), sku);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<String> productIds) {
        if (responseCode == BillingClient.OK) {
            deliver(productIds);
        } else {
            Log.e("SoulPay", "purchase of " + mPaySku + " not completed: " + responseCode);
            SDKWrapper.getInstance().event(responseCode == BillingClient.ITEM_UNAVAILABLE
                    ? "SOUl_SDK_PAY_UNKNOWN" : "SOUl_SDK_PAY_FAIL", mPaySku);
        }
    }

    /**
     * Delivers paid purchases that were not consumed yet, such as one paid while the game was away.
     */
    public void queryMakeOder() {
        deliver(mBillingClient.queryPurchases());
    }

    public void queryHistoryOder(boolean resume) {
        List<String> history = mBillingClient.queryPurchaseHistory();
        if (resume) {
            for (String sku : history) {
                SDKWrapper.getInstance().event("SOUl_SDK_PAY_RESUME", sku);
            }
        } else {
            SDKWrapper.getInstance().event("SOUl_SDK_PAY_HISTORY", String.join("&", history));
        }
    }

    private void deliver(List<String> productIds) {
        for (String sku : productIds) {
            mBillingClient.consume(sku);
            SDKWrapper.getInstance().event("SOUl_SDK_PAY_SUCCESS", sku);
        }
    }
}
