/*
 * Callback that, when a request finishes, clears the manager's currentRequest under its lock so
 * loadAd can start another. A request that was already replaced leaves the newer one in place.
 */
package com.purplebrain.adbuddiz.sdk.manager;

import com.purplebrain.adbuddiz.sdk.request.AdRequest;
import com.purplebrain.adbuddiz.sdk.request.RequestCallback;

final class RequestFinishedListener implements RequestCallback {
    final AdManager manager;

    RequestFinishedListener(AdManager adManager) {
        manager = adManager;
    }

    @Override
    public final void onRequestFinished(AdRequest request) {
        synchronized (manager.lock) {
            if (manager.currentRequest == request) {
                manager.currentRequest = null;
            }
        }
    }
}
