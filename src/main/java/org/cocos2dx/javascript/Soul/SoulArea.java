/*
 * The safe area's top: how many pixels at the top of the activity's window the display cutout or
 * the status bar covers, whichever is larger.
 */
package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import org.cocos2dx.javascript.SDKWrapper;

public class SoulArea {
    private static SoulArea mInstance;

    public static SoulArea getInstance() {
        if (mInstance == null) {
            mInstance = new SoulArea();
        }
        return mInstance;
    }

    public int getAreaHeight() {
        Activity activity = SDKWrapper.getInstance().getActivity();
        int height = 0;
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            height = activity.getResources().getDimensionPixelSize(id);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                height = Math.max(height, cutout.getSafeInsetTop());
            }
        }
        return height;
    }
}
