/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (a cloud service, served only from
 * Google's own repository, not here). Written from com/velsavio/ldcc/wave/wave/PushMessage.java,
 * which reads the message's data map. The public constructor is for whatever delivers a push
 * (the device stand-in's `push` command).
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
