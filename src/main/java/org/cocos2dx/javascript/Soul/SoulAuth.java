/*
 * Sign-in for a named game service through Firebase Authentication. The result reaches the game as
 * SOUl_SDK_AUTH_SUCCESS with the user id, or SOUl_SDK_AUTH_FAIL with the service name when sign-in
 * is refused; signOut sends SOUl_SDK_AUTH_LOGOUT.
 */
package org.cocos2dx.javascript.Soul;

import com.google.firebase.auth.FirebaseAuth;

import org.cocos2dx.javascript.SDKWrapper;

public class SoulAuth {
    private static SoulAuth mInstance;

    public static SoulAuth Instance() {
        if (mInstance == null) {
            mInstance = new SoulAuth();
        }
        return mInstance;
    }

    public void authStart(String gameService) {
        String uid = FirebaseAuth.getInstance().signIn(gameService);
        if (uid == null) {
            SDKWrapper.getInstance().event("SOUl_SDK_AUTH_FAIL", gameService);
        } else {
            SDKWrapper.getInstance().event("SOUl_SDK_AUTH_SUCCESS", uid);
        }
    }

    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        SDKWrapper.getInstance().event("SOUl_SDK_AUTH_LOGOUT", "");
    }
}
