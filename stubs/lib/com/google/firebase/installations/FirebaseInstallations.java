/*
 * Stand-in for Firebase Installations (a cloud service, served only from Google's own repository,
 * not here). Written from repository/DeviceTokenEmitter.java, which calls
 * FirebaseInstallations.getInstance().getToken(false). The token is made on the device: a random
 * UUID, kept in memory for the life of the process; getToken(true) replaces it with a new one.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();

    private String token;

    private FirebaseInstallations() {
    }

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        String current;
        synchronized (this) {
            if (token == null || forceRefresh) {
                token = UUID.randomUUID().toString();
            }
            current = token;
        }
        Task<InstallationTokenResult> task = new Task<>();
        task.setResult(new InstallationTokenResult(current));
        return task;
    }
}
