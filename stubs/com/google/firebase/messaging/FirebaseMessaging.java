package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Firebase Messaging SDK's FirebaseMessaging, which can't be had here (no push
 * service). The registration token is made once per process from a random UUID; topic
 * subscriptions succeed at once. Tasks are the real play-services-tasks ones.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * This gives a new token on every process start; the real token survives restarts until it is
     * rotated or deleted.
     */
    private final String token = "stand-in-token-" + UUID.randomUUID();

    private final List<String> topics = new ArrayList<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * @return a completed task holding this process's token
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    /**
     * Subscribes to a topic; there is no push service, so it only notes the topic and completes.
     */
    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    /**
     * Stand-in only (not in the real SDK): the topics subscribed to so far, one entry per call,
     * for tests.
     */
    public synchronized List<String> getSubscribedTopics() {
        return new ArrayList<>(topics);
    }
}
