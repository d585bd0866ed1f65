package com.purplebrain.adbuddiz.sdk.manager;

import com.purplebrain.adbuddiz.sdk.ad.model.Ad;

/**
 * Deletes the items of the dismissed ad that the next ad does not use.
 */
final class AdTransitionTask implements Runnable {
    private final AdLoader loader;
    private final Ad dismissedAd;
    private final Ad nextAd;

    AdTransitionTask(AdLoader loader, Ad dismissedAd, Ad nextAd) {
        this.loader = loader;
        this.dismissedAd = dismissedAd;
        this.nextAd = nextAd;
    }

    @Override
    public final void run() {
        // Items the next ad also uses are kept, so its stored files stay valid. With no next ad,
        // every item is deleted.
        for (String item : dismissedAd.getItems()) {
            if (nextAd == null || !nextAd.getItems().contains(item)) {
                loader.delete(item);
            }
        }
    }
}
