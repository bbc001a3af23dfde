/*
 * Analytics events to Adjust, Umeng and Firebase Analytics. The game's JSON object becomes the
 * event's parameters (nested values as JSON text); an empty or malformed string gives no
 * parameters and is logged. Adjust's events carry their event token in the JSON as "token".
 * init must run before the Umeng and Firebase events, which need the context it keeps.
 */
package org.cocos2dx.javascript.Soul;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.SDKWrapper;

public class SoulEvnt {
    private static Context mContext;
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void init() {
        mContext = SDKWrapper.getInstance().getContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }

    public static void event_adjust(String json) {
        Map<String, String> params = parse(json);
        Adjust.trackEvent(params.remove("token"), params);
    }

    public static void onEventObject(String evt, String json) {
        MobclickAgent.onEventObject(mContext, evt, new HashMap<String, Object>(parse(json)));
    }

    public static void event_um(String evt, String json) {
        MobclickAgent.onEvent(mContext, evt, parse(json));
    }

    public static void event_firebase(String evt, String json) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> param : parse(json).entrySet()) {
            bundle.putString(param.getKey(), param.getValue());
        }
        mFirebaseAnalytics.logEvent(evt, bundle);
    }

    private static Map<String, String> parse(String json) {
        Map<String, String> params = new HashMap<>();
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                JsonElement value = e.getValue();
                params.put(e.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } catch (RuntimeException e) {
            Log.e("SoulEvnt", "no parameters from \"" + json + "\": " + e);
        }
        return params;
    }
}
