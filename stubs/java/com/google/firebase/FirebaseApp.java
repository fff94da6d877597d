/*
 * Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common), which no reachable registry
 * serves. Only initializeApp, as this app calls it; it keeps one app per process and talks to no server.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Makes the default app on the first call and returns it on every later one.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new FirebaseApp(appContext != null ? appContext : context);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
