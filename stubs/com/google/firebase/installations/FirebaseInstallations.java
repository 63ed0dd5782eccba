package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for the Firebase Installations SDK, which can't be had here. The installation id is
 * made once per process from a random UUID and handed out in a completed play-services Task.
 */
public class FirebaseInstallations {

    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private final String id = UUID.randomUUID().toString();

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    /**
     * @return a completed task holding this process's installation id
     */
    public Task<String> getId() {
        return Tasks.forResult(id);
    }
}
