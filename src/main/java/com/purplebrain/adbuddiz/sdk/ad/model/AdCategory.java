package com.purplebrain.adbuddiz.sdk.ad.model;

import com.purplebrain.adbuddiz.sdk.ad.AdSource;
import com.purplebrain.adbuddiz.sdk.manager.AdLoader;

/**
 * How an ad is shown, with the rule that says whether a cached ad can be shown.
 */
public enum AdCategory {
    /** An image: valid when fetched in the current source and its image is in storage. */
    IMAGE((ad, source) -> ad.getSource() == source && AdLoader.isStored(ad)),
    /** An HTML page: valid when fetched in the current source. */
    HTML((ad, source) -> ad.getSource() == source);

    /**
     * Checked by AdManager.takeNextAd; an ad failing it is not returned, and no new load starts.
     */
    public final Validator validator;

    AdCategory(Validator validator) {
        this.validator = validator;
    }

    public interface Validator {
        boolean isValid(Ad ad, AdSource source);
    }
}
