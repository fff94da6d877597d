/*
 * Stand-in for Google Mobile Ads' PublisherAdRequest (com.google.android.gms:play-services-ads), which no
 * reachable registry serves. Carries nothing: no ad is ever loaded.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
