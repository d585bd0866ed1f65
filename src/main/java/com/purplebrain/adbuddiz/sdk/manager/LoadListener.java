package com.purplebrain.adbuddiz.sdk.manager;

import android.os.Handler;
import android.os.Looper;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.ad.model.Ad;
import com.purplebrain.adbuddiz.sdk.util.Log;

final class LoadListener implements AdLoadCallback {
    final AdManager manager;

    LoadListener(AdManager adManager) {
        manager = adManager;
    }

    /**
     * An ad for an app the user already has is dropped; any other becomes the next ad to show.
     */
    @Override
    public final void onAdLoaded(Ad ad) {
        if (AdManager.isTargetAppInstalled(ad)) {
            Log.log("Ad " + ad.getId() + " dropped: its app is installed");
            manager.loader.delete(ad);
            return;
        }
        // Saved before the delegate is told, so the ad is already set when didCacheAd runs; that
        // call always runs on the main thread.
        manager.setNextAdToShow(ad);
        new Handler(Looper.getMainLooper()).post(() -> AdBuddiz.getDelegate().didCacheAd());
    }
}
