/*
 * Stand-in for Google Mobile Ads' PublisherInterstitialAd (com.google.android.gms:play-services-ads), which
 * no reachable registry serves. Nothing loads, so isLoaded stays false and show does nothing.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

public final class PublisherInterstitialAd {

    private String adUnitId;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Does nothing: there is no ad server.
     */
    public void loadAd(PublisherAdRequest adRequest) {
    }

    /**
     * Always false: no ad is ever loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing: there is no ad to show.
     */
    public void show() {
    }
}
