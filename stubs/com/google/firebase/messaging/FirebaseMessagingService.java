package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Firebase Messaging SDK's FirebaseMessagingService, which can't be had here
 * (it needs Google Play services and the push service). Nothing delivers pushes to it: a test
 * builds a {@link RemoteMessage} and calls onMessageReceived, or calls onNewToken, itself.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called when a message arrives. Subclasses override it.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Called when the registration token is created or changes. Subclasses override it.
     */
    public void onNewToken(String token) {
    }

    /**
     * The service is not bound to.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
