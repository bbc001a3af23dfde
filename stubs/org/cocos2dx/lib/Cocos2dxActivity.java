/*
 * Stand-in for the Cocos2d-x engine's activity base (org.cocos2dx.lib, not served here). The real
 * one starts the GL view and the script engine; this one only registers with Cocos2dxHelper and
 * holds a frame layout as its content, so the project's activity can run.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    protected FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }
}
