/*
 * Holds the running AppActivity for the SDK classes and sends named events back to the game
 * through the engine's script bridge.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import com.google.gson.JsonPrimitive;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class SDKWrapper {
    private static SDKWrapper mInstance;
    private AppActivity mActivity;

    public static SDKWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new SDKWrapper();
        }
        return mInstance;
    }

    public void init(AppActivity activity) {
        mActivity = activity;
    }

    public AppActivity getActivity() {
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Emits the event on the game's side as cc.game.emit("name", "value").
     */
    public void event(String name, String value) {
        Cocos2dxJavascriptJavaBridge.evalString("cc.game.emit(" + new JsonPrimitive(name) + ", "
                + new JsonPrimitive(value == null ? "" : value) + ");");
    }
}
