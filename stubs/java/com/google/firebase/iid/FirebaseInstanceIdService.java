/*
 * Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid), which no
 * reachable registry serves. A plain Service: nothing refreshes the token, so onTokenRefresh runs only
 * when the app calls it.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the instance token changes; does nothing here.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
