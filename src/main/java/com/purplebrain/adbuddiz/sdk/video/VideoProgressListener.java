package com.purplebrain.adbuddiz.sdk.video;

/**
 * Told by the video timers when close may be offered and how many seconds remain before it.
 */
public interface VideoProgressListener {
    /**
     * True once close may be offered; false while it must still wait.
     */
    void setCloseEnabled(boolean enabled);

    /** Seconds left; null hides the countdown. */
    void setSkipCountdown(Integer seconds);
}
