/*
 * Starts AppActivity under Robolectric and checks what its start-up hands to the SDK and engine
 * helpers. It then checks how SoulSdk.initGame merges a cached remote config, kept as JSON in
 * Cocos2dx local storage, over the Firebase defaults read by RemoteConfig.getRemont.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void startHandsTheActivityOnAndReadsFirebaseDefaults() {
        assertSame(activity, SDKWrapper.getInstance().getActivity());
        assertSame(activity, Cocos2dxHelper.getActivity());
        // The content root must be exactly a FrameLayout, not a subclass.
        assertEquals(FrameLayout.class, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getClass());
        // This value comes from the Firebase defaults, before any cache is read.
        assertEquals("1", RemoteConfig.getRemont("feel_consume_type"));
    }

    @Test
    public void initGameRestoresTheCachedConfigBeforeFirebase() {
        // Cached values replace the defaults, and a key found nowhere reads as an empty string.
        Cocos2dxLocalStorage.setItem("SOUL_REMONT_CONFIG", "{\"level_cap\":\"30\",\"feel_consume_type\":\"9\"}");
        SoulSdk.initGame();
        assertEquals("30", RemoteConfig.getRemont("level_cap"));
        assertEquals("9", RemoteConfig.getRemont("feel_consume_type"));
        assertEquals("", RemoteConfig.getRemont("unknown_key"));
    }

    @Test
    public void initGameWithoutCacheLeavesFirebaseDefaults() {
        SoulSdk.initGame();
        assertEquals("1", RemoteConfig.getRemont("feel_consume_type"));
        // Without a cache, a key missing from the defaults also reads as empty.
        assertEquals("", RemoteConfig.getRemont("level_cap"));
    }
}
