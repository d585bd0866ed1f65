package com.purplebrain.adbuddiz.sdk.ad;

/**
 * The mode an ad was fetched in: live ads, or test ads while test mode is on.
 */
public enum AdSource {
    /**
     * Compared with AdSettings.getSource(), so an ad fetched in the other mode fails validation.
     */
    LIVE, TEST
}
