/*
 * Stand-in for the Adjust SDK (not served here). No attribution server exists, so each tracked
 * event is written to the log under the tag "Adjust" as "token {key=value, ...}", keys sorted.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Adjust {
    public static void trackEvent(String eventToken, Map<String, String> callbackParameters) {
        Log.i("Adjust", eventToken + " " + new TreeMap<>(callbackParameters));
    }
}
