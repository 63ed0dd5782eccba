/*
 * Keeps the application context in a static field as soon as the process starts, so static helpers
 * that have no Context can still reach resources and preferences.
 */
package com.cybelia.natureseye;

import android.content.Context;

/**
 * The app's Application class, named in the manifest. It keeps its own context in a static so
 * code without a Context at hand, such as ApiUtils and the adapters, can reach resources and
 * preferences.
 */
public class Application extends android.app.Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context lives as long as the process, so keeping it in a static does not
        // hold on to any activity.
        context = getApplicationContext();
    }

    /**
     * Null until the Application's onCreate has run, which happens before any activity starts.
     */
    public static Context getAppContext() {
        return context;
    }
}
