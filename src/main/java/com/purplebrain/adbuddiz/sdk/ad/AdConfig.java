package com.purplebrain.adbuddiz.sdk.ad;

/**
 * The ad server's configuration, with the defaults used until it arrives.
 */
public final class AdConfig {
    /**
     * Timeouts in milliseconds, applied to HttpURLConnection by AdLoader and to ConfigRequest.
     */
    public int connectTimeout = 10000;
    public int readTimeout = 10000;
    /** The skip control's label; null when the video offers no skip control. */
    public String skipBehavior = null;
    public int stuckPlayerThresholdMillis = 500;
}
