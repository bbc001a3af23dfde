/*
 * Ads through AdHelper. init installs this as AdHelper's listener, so every ad outcome reaches the
 * game as an event: SOUl_SDK_REWARD_LOADED / _SUCCESS (the reward is granted) / _FAIL (none ready)
 * and the same for interstitials with SOUl_SDK_INTERS_. Loads and shows also come straight from
 * SoulSdk to AdHelper; the outcomes still come here.
 */
package org.cocos2dx.javascript.Soul;

import com.gghelper.boot.AdHelper;

import org.cocos2dx.javascript.SDKWrapper;

public class SoulAd implements AdHelper.AdListener {
    private static SoulAd mInstance;

    public static SoulAd getInstance() {
        if (mInstance == null) {
            mInstance = new SoulAd();
        }
        return mInstance;
    }

    public void init() {
        AdHelper.setListener(this);
    }

    public void initAds(String key, String ids) {
        AdHelper.init(key, ids);
    }

    public void debug() {
        AdHelper.setDebug(true);
    }

    public void loadReward() {
        AdHelper.loadReward();
    }

    public void playReward() {
        AdHelper.showReward();
    }

    public void showInterstitial() {
        AdHelper.showInter();
    }

    @Override
    public void onAdLoaded(boolean rewarded) {
        send(rewarded, "LOADED");
    }

    @Override
    public void onAdCompleted(boolean rewarded) {
        send(rewarded, "SUCCESS");
    }

    @Override
    public void onAdFailed(boolean rewarded) {
        send(rewarded, "FAIL");
    }

    private void send(boolean rewarded, String outcome) {
        SDKWrapper.getInstance().event("SOUl_SDK_" + (rewarded ? "REWARD_" : "INTERS_") + outcome, "");
    }
}
