package com.purplebrain.adbuddiz.sdk.util;

import java.util.Date;

/**
 * The SDK's one source of the current time.
 */
public final class Clock {
    private static final Clock instance = new Clock();

    public static Clock getInstance() {
        return instance;
    }

    /**
     * Goes through getTime, so the system clock is read in one place only.
     */
    public static Date now() {
        return new Date(instance.getTime());
    }

    public long getTime() {
        return System.currentTimeMillis();
    }
}
