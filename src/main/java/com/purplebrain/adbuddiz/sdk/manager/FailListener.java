/*
 * Only logs the failure, at Info level; AdLoader.load has already deleted the ad's items before
 * calling it, and nothing is retried.
 */
package com.purplebrain.adbuddiz.sdk.manager;

import com.purplebrain.adbuddiz.sdk.ad.model.Ad;
import com.purplebrain.adbuddiz.sdk.util.Logger;

final class FailListener implements AdFailCallback {
    final AdManager manager;

    FailListener(AdManager adManager) {
        manager = adManager;
    }

    @Override
    public final void onAdFailed(Ad ad, Throwable cause) {
        Logger.log("ABAdManager: ad " + ad.getId() + " could not be loaded", null, cause);
    }
}
