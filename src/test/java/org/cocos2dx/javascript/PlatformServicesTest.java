/*
 * Drives SoulSdk's static calls against a Robolectric-built AppActivity and checks what reaches
 * the game by reading the log back. Cocos2dxJavascriptJavaBridge.evalString logs every script
 * under "Cocos2dxJsBridge", and the analytics classes log under their own tags. The activity is
 * built first, then initSdk runs. Each test calls SoulSdk in a game's order (load then show, sign
 * in then submit) and compares the ordered list of emitted scripts.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PaidPurchase;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlatformServicesTest {
    private AppActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume before initSdk runs.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        SoulSdk.initSdk();
    }

    /**
     * Keeps only the message texts for one tag, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }

    private static List<String> events() {
        return logs("Cocos2dxJsBridge");
    }

    /**
     * JsonPrimitive.toString quotes and escapes each argument, so ev("SOUl_SDK_PAY_FAIL", "gem_a")
     * gives cc.game.emit("SOUl_SDK_PAY_FAIL", "gem_a");
     */
    private static String ev(String name, String value) {
        return "cc.game.emit(" + new JsonPrimitive(name) + ", " + new JsonPrimitive(value) + ");";
    }

    @Test
    public void purchaseOfAKnownProductIsReportedUnpaid() {
        // Product ids are joined by "&"; with no listed prices, each price and the PAY_GOODS map
        // values are empty strings.
        assertEquals(1, SoulSdk.isConnection());
        SoulSdk.getGoodsInfo("gem_a&gem_b");
        assertEquals("", SoulSdk.getPrice("gem_a"));
        // launchBillingFlow answers USER_CANCELED for a queried product, hence PAY_FAIL, and
        // queryMakeOrder then adds no event.
        SoulSdk.pay("gem_a");
        SoulSdk.queryMakeOrder();
        assertEquals(Arrays.asList(ev("SOUl_SDK_PAY_GOODS", "{\"gem_a\":\"\",\"gem_b\":\"\"}"),
                ev("SOUl_SDK_PAY_FAIL", "gem_a")), events());
    }

    @Test
    public void paidPurchaseIsDeliveredOnce() {
        // The second queryMakeOrder must not deliver the product again, and resumeHistoryOrder
        // reports it as PAY_RESUME, so exactly two events are expected.
        PaidPurchase.put("gem_paid");
        SoulSdk.queryMakeOrder();
        SoulSdk.queryMakeOrder();
        SoulSdk.resumeHistoryOrder();
        assertEquals(Arrays.asList(ev("SOUl_SDK_PAY_SUCCESS", "gem_paid"),
                ev("SOUl_SDK_PAY_RESUME", "gem_paid")), events());
    }

    @Test
    public void unknownSkuHasNoPriceAndIsReported() {
        assertEquals("", SoulSdk.getPrice("gem_x"));
        // gem_x was never queried, so the flow answers ITEM_UNAVAILABLE, expected as PAY_UNKNOWN.
        SoulSdk.pay("gem_x");
        assertEquals(Arrays.asList(ev("SOUl_SDK_PAY_UNKNOWN", "gem_x")), events());
    }

    @Test
    public void loadedAdsCompleteAndGrantTheReward() {
        SoulSdk.initAds("key", "reward&inter");
        SoulSdk.openDebug();
        SoulSdk.loadReward();
        SoulSdk.playReward();
        SoulSdk.loadInters();
        SoulSdk.playInters();
        assertEquals(Arrays.asList(ev("SOUl_SDK_REWARD_LOADED", ""), ev("SOUl_SDK_REWARD_SUCCESS", ""),
                ev("SOUl_SDK_INTERS_LOADED", ""), ev("SOUl_SDK_INTERS_SUCCESS", "")), events());
    }

    @Test
    public void showWithoutLoadFails() {
        // AdHelper.init clears any ready ad, so both shows fail even after an earlier test loaded
        // one.
        SoulSdk.initAds("key", "reward&inter");
        SoulSdk.playReward();
        SoulSdk.playInters();
        assertEquals(Arrays.asList(ev("SOUl_SDK_REWARD_FAIL", ""), ev("SOUl_SDK_INTERS_FAIL", "")), events());
    }

    @Test
    public void signInGivesAnIdPerServiceAndDevice() {
        // Ids come from the provider name plus ANDROID_ID, so both google sign-ins emit the same
        // script and facebook a different one.
        SoulSdk.auth("google");
        SoulSdk.auth("facebook");
        SoulSdk.auth("google");
        SoulSdk.authLogout();
        List<String> e = events();
        assertTrue(e.get(0).startsWith("cc.game.emit(\"SOUl_SDK_AUTH_SUCCESS\", \""));
        assertNotEquals(e.get(0), e.get(1));
        assertEquals(e.get(0), e.get(2));
        assertEquals(ev("SOUl_SDK_AUTH_LOGOUT", ""), e.get(3));
    }

    @Test
    public void emptyServiceNameIsRefused() {
        // FirebaseAuth.signIn returns null for an empty name.
        SoulSdk.auth("");
        assertEquals(Arrays.asList(ev("SOUl_SDK_AUTH_FAIL", "")), events());
    }

    @Test
    public void gameCenterKeepsTheBestScore() {
        // PlayGames keeps the best per leaderboard, so 10 after 30 still reports 30; index 0 holds
        // a device-derived id, so only its prefix is checked.
        SoulSdk.signInGameCenter();
        SoulSdk.submitScore("lb_best", 30);
        SoulSdk.submitScore("lb_best", 10);
        SoulSdk.signOutGameCenter();
        List<String> e = events();
        assertTrue(e.get(0).startsWith("cc.game.emit(\"SOUl_SDK_GAMECENTER_LOGIN\", \""));
        assertEquals(Arrays.asList(ev("SOUl_SDK_SCORE_SUCCESS", "30"), ev("SOUl_SDK_SCORE_SUCCESS", "30"),
                ev("SOUl_SDK_GAMECENTER_LOGOUT", "")), e.subList(1, 4));
    }

    @Test
    public void scoreWhileSignedOutIsRefused() {
        // The sign-out emits GAMECENTER_LOGOUT at index 0, so the refusal is read at index 1.
        SoulSdk.signOutGameCenter();
        SoulSdk.submitScore("lb_out", 5);
        assertEquals(ev("SOUl_SDK_SCORE_FAIL", "lb_out"), events().get(1));
    }

    @Test
    public void analyticsEventsReachEachService() {
        // Expected lines follow TreeMap formatting with sorted keys; the nested object stays JSON
        // text (n={"a":1}), and "token" becomes Adjust's event token: abc1 {v=1}.
        SoulSdk.on_event_firebase("level_up", "{\"level\":3,\"mode\":\"hard\"}");
        SoulSdk.on_event_um("buy", "{\"sku\":\"gem\"}");
        SoulSdk.on_event_object("play", "{\"n\":{\"a\":1}}");
        SoulSdk.on_event_adjust("{\"token\":\"abc1\",\"v\":\"1\"}");
        assertEquals(Arrays.asList("level_up {level=3, mode=hard}"), logs("FirebaseAnalytics"));
        assertEquals(Arrays.asList("buy {sku=gem}", "play {n={\"a\":1}}"), logs("MobclickAgent"));
        assertEquals(Arrays.asList("abc1 {v=1}"), logs("Adjust"));
    }

    @Test
    public void malformedAnalyticsJsonGivesNoParameters() {
        // Bad or empty JSON still logs the event with no parameters, and two lines are expected
        // under "SoulEvnt".
        SoulSdk.on_event_firebase("bad", "{oops");
        SoulSdk.on_event_um("empty", "");
        assertEquals(Arrays.asList("bad {}"), logs("FirebaseAnalytics"));
        assertEquals(Arrays.asList("empty {}"), logs("MobclickAgent"));
        assertEquals(2, logs("SoulEvnt").size());
    }

    @Test
    public void safeAreaIsHalfTheStatusBar() {
        // With a bar of 75 px, getAreaHeight is expected to give 37, as integer division
        // truncates.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int bar = activity.getResources().getDimensionPixelSize(id);
        assertTrue(bar > 0);
        assertEquals(bar / 2, SoulSdk.getAreaHeight());
    }
}
