package com.freshchat.consumer.sdk;

/**
 * Stand-in for the Freshchat SDK's UnreadCountCallback, which can't be had here.
 */
public interface UnreadCountCallback {

    void onResult(FreshchatCallbackStatus status, int count);
}
