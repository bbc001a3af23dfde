/*
 * Stand-in for Umeng analytics' MobclickAgent (not served here). No analytics server exists, so
 * each event is written to the log under the tag "MobclickAgent" as "id {key=value, ...}", keys
 * sorted.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i("MobclickAgent", eventId + " " + new TreeMap<>(map));
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i("MobclickAgent", eventId + " " + new TreeMap<>(map));
    }
}
