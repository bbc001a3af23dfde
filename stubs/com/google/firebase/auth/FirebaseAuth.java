/*
 * Stand-in for Firebase Authentication (not served here). No sign-in server exists: signIn signs a
 * local player in for the named provider (service), with a user id computed from the provider name
 * and this device's ANDROID_ID, and refuses (null) an empty provider name.
 */
package com.google.firebase.auth;

import android.provider.Settings;

import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth sInstance;
    private String mUid;

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /** Returns the signed-in user's id, or null when the provider name is empty. */
    public String signIn(String providerId) {
        if (providerId == null || providerId.isEmpty()) {
            return null;
        }
        String device = Settings.Secure.getString(
                FirebaseApp.getInstance().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        mUid = UUID.nameUUIDFromBytes((providerId + "/" + device).getBytes(StandardCharsets.UTF_8)).toString();
        return mUid;
    }

    public void signOut() {
        mUid = null;
    }
}
