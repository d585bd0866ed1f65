/*
 * Turns the ad server's answers into AdManager state. Every answer but blocked clears the blocked
 * flag, and a received ad is loaded within this call, so the thread that delivers the answer does
 * the downloads.
 */
package com.purplebrain.adbuddiz.sdk.manager;

import com.purplebrain.adbuddiz.sdk.ad.model.Ad;
import com.purplebrain.adbuddiz.sdk.request.RequestStatusListener;
import com.purplebrain.adbuddiz.sdk.util.Log;

final class AdRequestListener implements RequestStatusListener {
    final AdManager manager;

    AdRequestListener(AdManager adManager) {
        manager = adManager;
    }

    @Override
    public final void onAdReceived(Ad ad) {
        manager.blocked = false;
        manager.loader.load(ad);
    }

    @Override
    public final void onNoAd() {
        manager.blocked = false;
        Log.log("No ad available from the ad server");
    }

    @Override
    public final void onBlocked() {
        manager.blocked = true;
    }
}
