/*
 * Receives an ad once every one of its items is downloaded.
 */
package com.purplebrain.adbuddiz.sdk.manager;

import com.purplebrain.adbuddiz.sdk.ad.model.Ad;

public interface AdLoadCallback {
    void onAdLoaded(Ad ad);
}
