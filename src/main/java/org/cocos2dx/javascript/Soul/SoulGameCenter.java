/*
 * Game center through Play Games. init keeps the activity's frame layout, whose context signs the
 * player in. Results reach the game as events: SOUl_SDK_GAMECENTER_LOGIN with the player id,
 * SOUl_SDK_GAMECENTER_LOGOUT, SOUl_SDK_SCORE_SUCCESS with the leaderboard's best score, and
 * SOUl_SDK_SCORE_FAIL with the leaderboard key when the score is refused (signed out).
 */
package org.cocos2dx.javascript.Soul;

import android.widget.FrameLayout;

import com.google.android.gms.games.PlayGames;

import org.cocos2dx.javascript.SDKWrapper;

public class SoulGameCenter {
    private static SoulGameCenter mInstance;
    private FrameLayout mFrameLayout;

    public static SoulGameCenter getInstance() {
        if (mInstance == null) {
            mInstance = new SoulGameCenter();
        }
        return mInstance;
    }

    public void init(FrameLayout frameLayout) {
        mFrameLayout = frameLayout;
    }

    public void startSignInIntent() {
        SDKWrapper.getInstance().event("SOUl_SDK_GAMECENTER_LOGIN", PlayGames.signIn(mFrameLayout.getContext()));
    }

    public void signOut() {
        PlayGames.signOut();
        SDKWrapper.getInstance().event("SOUl_SDK_GAMECENTER_LOGOUT", "");
    }

    public void submitScore(String key, int score) {
        Long best = PlayGames.submitScore(key, score);
        if (best == null) {
            SDKWrapper.getInstance().event("SOUl_SDK_SCORE_FAIL", key);
        } else {
            SDKWrapper.getInstance().event("SOUl_SDK_SCORE_SUCCESS", String.valueOf(best));
        }
    }
}
