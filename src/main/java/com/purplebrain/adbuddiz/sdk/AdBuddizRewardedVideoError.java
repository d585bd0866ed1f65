package com.purplebrain.adbuddiz.sdk;

/**
 * Why a rewarded video could not be fetched or shown.
 */
public enum AdBuddizRewardedVideoError {
    MISSING_PUBLISHER_KEY,
    NO_FETCHED_VIDEO_AD_READY,
    NO_MORE_AVAILABLE_ADS,
    INVALID_VIDEO_AD,
    VIDEO_PLAYBACK_FAILED,
    /**
     * Also covers VAST codes with no closer match, including failed I/O.
     */
    NETWORK_ERROR
}
