package com.freshchat.consumer.sdk.exception;

/**
 * Stand-in for the Freshchat SDK's MethodNotAllowedException, which can't be had here. The
 * stand-in Freshchat throws it when the user is changed before init.
 */
public class MethodNotAllowedException extends Exception {

    public MethodNotAllowedException(String message) {
        super(message);
    }
}
