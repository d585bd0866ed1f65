package com.purplebrain.adbuddiz.sdk;

/**
 * Receives the SDK's ad events, on the main looper. Every method does nothing unless overridden.
 */
public interface AdBuddizDelegate {
    /**
     * Default bodies let an implementation override only the events it needs.
     */
    default void didCacheAd() {
    }

    default void didShowAd() {
    }

    default void didFailToShowAd(AdBuddizError error) {
    }

    default void didClick() {
    }

    default void didHideAd() {
    }
}
