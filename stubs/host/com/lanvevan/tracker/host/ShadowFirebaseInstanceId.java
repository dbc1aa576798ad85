package com.lanvevan.tracker.host;

import com.google.firebase.iid.FirebaseInstanceId;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for FCM's token registration, which Play services does on a phone and which cannot reach Google
 * from here: {@code FirebaseInstanceId.getToken()} answers the token the host has issued with {@link #issue}
 * (null until a test or the start issues one). Everything else of FirebaseInstanceId is the real library.
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {
    private static String token;

    /** Issues (or replaces) the phone's FCM token; null takes it away. */
    public static void issue(String newToken) {
        token = newToken;
    }

    public static String issued() {
        return token;
    }

    @Implementation
    protected String getToken() {
        return token;
    }

    @Resetter
    public static void reset() {
        token = null;
    }
}
