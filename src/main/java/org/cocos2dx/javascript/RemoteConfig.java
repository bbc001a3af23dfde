/*
 * Keeps a map of config values restored from a JSON string in local storage and, when a name is
 * not in that map, falls back to Firebase Remote Config. init() must run first: it creates the map
 * and starts the Firebase setup and fetch. loadLocation() then fills the map, and getRemont()
 * reads it. The two sources are never merged, so a cached key always hides the Firebase value for
 * that name.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mmoon.mrxczjd.meta.R;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class RemoteConfig {

    private static String TagConfig = "SOUL_REMONT_CONFIG";

    /**
     * Created only by init(), so it is null until init() has run.
     */
    private HashMap<String, String> mRemonts;

    private static RemoteConfig mInstace;

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static RemoteConfig getInstance() {
        if (mInstace == null) {
            mInstace = new RemoteConfig();
        }
        return mInstace;
    }

    /**
     * Must run before loadLocation() or getRemont(), since both dereference the map created here.
     */
    public void init() {
        mRemonts = new HashMap<>();
        loadRemontConfig();
    }

    // Loads the config values cached in local storage as a JSON object.
    public void loadLocation() {
        if (Cocos2dxLocalStorage.hasKey(TagConfig)) {
            JsonObject configJson = JsonParser.parseString(Cocos2dxLocalStorage.getItem(TagConfig)).getAsJsonObject();
            // Each key in the stored JSON object becomes a map entry, and a key already present is
            // overwritten.
            for (String key : configJson.keySet()) {
                mRemonts.put(key, configJson.get(key).getAsString());
            }
        }
    }

    /**
     * Looks up the cached map first and asks Firebase only on a miss. For example, if the cache
     * holds "x" then getRemont("x") returns the cached value even after a fetch.
     */
    public static String getRemont(String name) {
        String r = null;
        if (mInstace.mRemonts.containsKey(name))
            r = mInstace.mRemonts.get(name);
        else {
            r = FirebaseRemoteConfig.getInstance().getString(name);
        }

        return r;
    }

    /**
     * Applies settings and in-app defaults before starting the asynchronous request, whose
     * listener only logs the outcome.
     */
    private void loadRemontConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        final FirebaseRemoteConfigSettings config_settings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(2L).build();
        config.setConfigSettingsAsync(config_settings);
        config.setDefaultsAsync(R.xml.remote_config_defaults);
        // The listener is registered with the current Activity, so Play services ties the callback
        // to that Activity's lifecycle.
        config.fetchAndActivate().addOnCompleteListener((Activity) SDKWrapper.getInstance().getContext(), new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                Boolean isSuccessful = task.isSuccessful();
                boolean updated = false;
                if (isSuccessful) {
                    updated = task.getResult();
                    config.activate();
                    Log.e("RemoteConfig", "isSuccessful: " + updated);
                    Log.e("RemoteConfig", "config : " + config.getString("feel_consume_type"));
                } else {
                    Log.e("RemoteConfig", "fail ");
                }
            }
        });
    }

}
