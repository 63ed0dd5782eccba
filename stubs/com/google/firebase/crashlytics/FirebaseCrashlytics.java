package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for the Firebase Crashlytics SDK, which can't be had here (no crash reporting service).
 * Recorded exceptions are logged; the user id is kept and logged with them.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Logs the exception.
     */
    public synchronized void recordException(Throwable throwable) {
        Log.w(TAG, "Recorded exception (user " + userId + ")", throwable);
    }

    /**
     * Sets the user the next recorded exceptions belong to.
     */
    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }
}
