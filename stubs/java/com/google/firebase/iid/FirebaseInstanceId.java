/*
 * Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which no reachable registry
 * serves. The token is made on this device, with no server: a random UUID kept for the life of the
 * process, so every caller in one run sends the same token.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * The token of this app instance; the same for the whole process.
     */
    public String getToken() {
        return token;
    }
}
