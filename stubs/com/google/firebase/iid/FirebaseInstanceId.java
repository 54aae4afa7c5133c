package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's instance id, which can't be had here: it issues a random
 * id and token, kept for the life of the process.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String id = UUID.randomUUID().toString();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
