package com.freshchat.consumer.sdk;

/**
 * Stand-in for the Freshchat SDK's FreshchatCallbackStatus, which can't be had here.
 */
public enum FreshchatCallbackStatus {
    STATUS_SUCCESS,
}
