package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Firebase Messaging SDK's RemoteMessage, which can't be had here. Holds the
 * sender and the data payload of a push message; built by tests with the public constructor.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    /**
     * @param from the sender, e.g. "/topics/global"
     * @param data the data payload (copied; null gives an empty payload)
     */
    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data == null ? new HashMap<>() : new HashMap<>(data);
    }

    /**
     * @return the sender of the message
     */
    public String getFrom() {
        return from;
    }

    /**
     * @return the data payload, never null
     */
    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}
