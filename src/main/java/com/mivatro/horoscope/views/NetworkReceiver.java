package com.mivatro.horoscope.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener when a connectivity broadcast finds the network up. Broadcasts that find it
 * down are ignored.
 */
public class NetworkReceiver extends BroadcastReceiver {

    /**
     * Called on the main thread when the network is connected.
     */
    public interface ConnectivityChanged {
        void onConnected();
    }

    private final ConnectivityChanged listener;

    public NetworkReceiver(ConnectivityChanged listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            listener.onConnected();
        }
    }
}
