package com.purplebrain.adbuddiz.sdk;

/**
 * Receives the rewarded video's events, on the main looper.
 */
public interface AdBuddizRewardedVideoDelegate {
    void didFetch();

    void didFail(AdBuddizRewardedVideoError error);

    /**
     * Sent once the video plays to its end; a close before the end sends didNotComplete instead.
     */
    void didComplete();

    void didNotComplete();
}
