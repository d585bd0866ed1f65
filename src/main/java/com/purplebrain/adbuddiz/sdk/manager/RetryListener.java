/*
 * Starts a new ad load on the AdManager once the configuration has arrived.
 */
package com.purplebrain.adbuddiz.sdk.manager;

final class RetryListener implements RetryCallback {
    final AdManager manager;

    RetryListener(AdManager adManager) {
        manager = adManager;
    }

    @Override
    public final void onConfigReady() {
        manager.loadAd();
    }
}
