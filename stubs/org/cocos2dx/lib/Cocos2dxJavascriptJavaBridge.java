/*
 * Stand-in for the Cocos2d-x engine's script bridge (org.cocos2dx.lib). The real one evaluates the
 * script in the game's JavaScript engine; here no game script runs, so the script is logged under
 * the tag "Cocos2dxJsBridge" and printed, which is where the game would receive it.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String script) {
        Log.i("Cocos2dxJsBridge", script);
        System.out.println("[game] " + script);
        return 0;
    }
}
