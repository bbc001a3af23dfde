/*
 * Stand-in for the ad SDK helper com.gghelper.boot.AdHelper (not served here). No ad network
 * exists: a load makes one rewarded or interstitial ad ready, showing a ready ad completes it (a
 * rewarded one grants its reward) and uses it up, showing with none ready fails. Each outcome goes
 * to the listener the app sets; init starts over with no ad ready.
 */
package com.gghelper.boot;

import android.util.Log;

public class AdHelper {
    public interface AdListener {
        void onAdLoaded(boolean rewarded);

        void onAdCompleted(boolean rewarded);

        void onAdFailed(boolean rewarded);
    }

    private static AdListener sListener;
    private static boolean sRewardReady;
    private static boolean sInterReady;
    private static boolean sDebug;

    public static void setListener(AdListener listener) {
        sListener = listener;
    }

    public static void init(String key, String ids) {
        sRewardReady = false;
        sInterReady = false;
        log("init " + key + " " + ids);
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void loadReward() {
        sRewardReady = true;
        loaded(true);
    }

    public static void loadInter() {
        sInterReady = true;
        loaded(false);
    }

    public static void showReward() {
        boolean ready = sRewardReady;
        sRewardReady = false;
        shown(true, ready);
    }

    public static void showInter() {
        boolean ready = sInterReady;
        sInterReady = false;
        shown(false, ready);
    }

    private static void loaded(boolean rewarded) {
        log((rewarded ? "reward" : "inter") + " loaded");
        if (sListener != null) sListener.onAdLoaded(rewarded);
    }

    private static void shown(boolean rewarded, boolean ready) {
        log((rewarded ? "reward" : "inter") + (ready ? " completed" : " failed: none ready"));
        if (sListener == null) return;
        if (ready) sListener.onAdCompleted(rewarded);
        else sListener.onAdFailed(rewarded);
    }

    private static void log(String msg) {
        if (sDebug) Log.d("AdHelper", msg);
    }
}
