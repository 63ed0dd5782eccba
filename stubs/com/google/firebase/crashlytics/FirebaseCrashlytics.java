package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Firebase Crashlytics SDK, which can't be had here (no crash reporting service).
 * Recorded exceptions are logged and kept in memory; the user id is kept and logged with them.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> recordedExceptions = new ArrayList<>();
    private String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * Logs the exception and keeps it.
     */
    public synchronized void recordException(Throwable throwable) {
        Log.w(TAG, "Recorded exception (user " + userId + ")", throwable);
        recordedExceptions.add(throwable);
    }

    /**
     * Sets the user the next recorded exceptions belong to.
     */
    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    /**
     * Stand-in only (not in the real SDK): the exceptions recorded so far, for tests.
     */
    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(recordedExceptions);
    }
}
