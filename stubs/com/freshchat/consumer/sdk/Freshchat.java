package com.freshchat.consumer.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Freshchat support chat SDK, which can't be had here (it needs the chat
 * service). It keeps the config, the chat user, the user properties and the push token it is
 * given, opens no screen, and counts the chat push messages handed to it as unread until the
 * conversations are shown.
 * A push message counts as a chat message when its data has "source" = "freshchat_user".
 */
public class Freshchat {

    /**
     * Broadcast (LocalBroadcastManager) sent when the unread count changes; MainActivity listens
     * for it.
     */
    private static final String FRESHCHAT_UNREAD_MESSAGE_COUNT_CHANGED = "com.freshchat.consumer.sdk.MessageCountChanged";

    private static Freshchat instance;

    private FreshchatConfig config;
    private FreshchatUser user = new FreshchatUser();
    private final Map<String, String> userProperties = new HashMap<>();
    private String pushRegistrationToken;
    private int unreadCount;

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public synchronized void init(FreshchatConfig config) {
        this.config = config;
    }

    /**
     * @return a copy of the chat user; changes are kept only after setUser
     */
    public synchronized FreshchatUser getUser() {
        return new FreshchatUser(user);
    }

    /**
     * @throws MethodNotAllowedException if init has not been called
     */
    public synchronized void setUser(FreshchatUser user) throws MethodNotAllowedException {
        checkInitialized();
        this.user = new FreshchatUser(user);
    }

    /**
     * Adds the properties to the user's (a key given again is replaced).
     *
     * @throws MethodNotAllowedException if init has not been called
     */
    public synchronized void setUserProperties(Map<String, String> properties) throws MethodNotAllowedException {
        checkInitialized();
        userProperties.putAll(properties);
    }

    /**
     * Stand-in only (not in the real SDK): the user properties set so far, for tests.
     */
    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<>(userProperties);
    }

    public synchronized void setPushRegistrationToken(String token) {
        pushRegistrationToken = token;
    }

    /**
     * Reports the unread count to the callback on the main thread.
     */
    public void getUnreadCountAsync(final UnreadCountCallback callback) {
        final int count;
        synchronized (this) {
            count = unreadCount;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(FreshchatCallbackStatus.STATUS_SUCCESS, count);
            }
        });
    }

    /**
     * Opens no screen here; the conversations count as read.
     */
    public static void showConversations(Context context) {
        Freshchat freshchat = getInstance(context);
        boolean changed;
        synchronized (freshchat) {
            changed = freshchat.unreadCount != 0;
            freshchat.unreadCount = 0;
        }
        if (changed) {
            sendCountChanged(context);
        }
    }

    /**
     * @return true if the message's data has "source" = "freshchat_user"
     */
    public static boolean isFreshchatNotification(RemoteMessage message) {
        return "freshchat_user".equals(message.getData().get("source"));
    }

    /**
     * Counts the chat message as unread and announces the new count.
     */
    public static void handleFcmMessage(Context context, RemoteMessage message) {
        Freshchat freshchat = getInstance(context);
        synchronized (freshchat) {
            freshchat.unreadCount++;
        }
        sendCountChanged(context);
    }

    private void checkInitialized() throws MethodNotAllowedException {
        if (config == null) {
            throw new MethodNotAllowedException("Freshchat.init has not been called");
        }
    }

    private static void sendCountChanged(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(FRESHCHAT_UNREAD_MESSAGE_COUNT_CHANGED));
    }
}
