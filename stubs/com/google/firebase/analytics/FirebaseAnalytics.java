package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for the Firebase Analytics SDK, which can't be had here (no analytics service). The
 * app only obtains the instance; nothing is logged.
 */
public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
