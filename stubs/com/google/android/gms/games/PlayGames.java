/*
 * Stand-in for Google Play Games services (not served here). No games server exists: signIn signs
 * this device's local player in (player id computed from its ANDROID_ID); leaderboards keep each
 * one's best score, and a score is refused (null) while no player is signed in.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayGames {
    private static String sPlayerId;
    private static final Map<String, Long> sBest = new HashMap<>();

    public static String signIn(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sPlayerId = UUID.nameUUIDFromBytes(("games/" + device).getBytes(StandardCharsets.UTF_8)).toString();
        return sPlayerId;
    }

    public static void signOut() {
        sPlayerId = null;
    }

    /** Returns the leaderboard's best score after this one, or null when signed out. */
    public static Long submitScore(String leaderboardId, long score) {
        if (sPlayerId == null) {
            return null;
        }
        sBest.merge(leaderboardId, score, Math::max);
        return sBest.get(leaderboardId);
    }
}
