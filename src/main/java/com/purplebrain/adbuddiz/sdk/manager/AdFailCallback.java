/*
 * Receives the ad whose items failed to download, and the cause.
 */
package com.purplebrain.adbuddiz.sdk.manager;

import com.purplebrain.adbuddiz.sdk.ad.model.Ad;

public interface AdFailCallback {
    void onAdFailed(Ad ad, Throwable cause);
}
