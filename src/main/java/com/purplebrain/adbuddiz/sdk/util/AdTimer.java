package com.purplebrain.adbuddiz.sdk.util;

/**
 * When the last ad request started, so that a blocked placement is not asked again too soon.
 */
public final class AdTimer {
    private static AdTimer instance = null;

    /**
     * Null until a request time has been stored.
     */
    public Long lastRequestTime = null;

    public static synchronized AdTimer getInstance() {
        if (instance == null) {
            instance = new AdTimer();
        }
        return instance;
    }

    /**
     * One minute in milliseconds: 60 × 1000 = 60000.
     */
    public static long getMinRequestInterval() {
        return 60 * 1000L;
    }
}
