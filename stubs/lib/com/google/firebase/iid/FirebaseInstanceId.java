/*
 * Stand-in for Firebase Instance ID (a cloud service, served only from Google's own repository,
 * not here). Written from com/velsavio/ldcc/wave/wave/WaveManager.java, which calls getInstance(),
 * getToken() (the push token, null while there is none) and deleteInstanceId(). The token is made
 * on the device: a random UUID kept in memory, made on the first getToken() and dropped by
 * deleteInstanceId(), after which getToken() makes a new one.
 */
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
