/*
 * The app's start: the engine's activity, which hands itself to the SDK classes on create.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.getInstance().init(this);
        FirebaseApp.initializeApp(this);
        RemoteConfig.getInstance().init();
        SoulSdk.initGameCenter(mFrameLayout);
    }
}
