package com.mivatro.horoscope.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.orhanobut.logger.Logger;

public class FirebaseIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIDService";

    /**
     * Runs whenever the instance token changes, and subscribes again to the updates topic each
     * time; the messaging service compares the sender with /topics/updates.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token; the token itself is not logged.
        FirebaseInstanceId.getInstance().getToken();
        Logger.d(TAG, "Refreshed token received");

        // Subscribe this instance to the updates topic.
        FirebaseMessaging.getInstance().subscribeToTopic("updates");
    }
}
