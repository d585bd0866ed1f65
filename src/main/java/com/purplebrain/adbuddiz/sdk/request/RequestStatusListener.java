package com.purplebrain.adbuddiz.sdk.request;

import com.purplebrain.adbuddiz.sdk.ad.model.Ad;

/**
 * What the ad server answered: an ad, none, or that the placement is blocked.
 */
public interface RequestStatusListener {
    /**
     * Called on the request's own thread, not the main thread.
     */
    void onAdReceived(Ad ad);

    void onNoAd();

    void onBlocked();
}
