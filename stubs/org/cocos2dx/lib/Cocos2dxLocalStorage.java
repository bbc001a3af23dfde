/*
 * Stand-in for the Cocos2d-x engine's local storage (org.cocos2dx.lib), which the game script
 * fills. Entries live in the running activity's SharedPreferences; keys are indexed in sorted
 * order.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLocalStorage {
    private static SharedPreferences prefs() {
        return Cocos2dxHelper.getActivity().getSharedPreferences("Cocos2dxLocalStorage", Context.MODE_PRIVATE);
    }

    public static void setItem(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getItem(String key) {
        return prefs().getString(key, null);
    }

    public static boolean hasKey(String key) {
        return prefs().contains(key);
    }

    public static int getLength() {
        return prefs().getAll().size();
    }

    public static String getKey(int index) {
        List<String> keys = new ArrayList<>(prefs().getAll().keySet());
        Collections.sort(keys);
        return index >= 0 && index < keys.size() ? keys.get(index) : null;
    }
}
