/*
 * Stand-in for Fabric (io.fabric.sdk.android, the Crashlytics kit host), which no reachable registry
 * serves. with does nothing: no crash reports are collected or sent.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric instance;

    private Fabric() {
    }

    /**
     * Returns the single instance; starts no kit.
     */
    public static synchronized Fabric with(Context context) {
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
