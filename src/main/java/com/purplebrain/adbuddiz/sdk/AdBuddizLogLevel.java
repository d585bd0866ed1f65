package com.purplebrain.adbuddiz.sdk;

/**
 * What the SDK writes to the log: everything, errors only, or nothing.
 */
public enum AdBuddizLogLevel {
    /**
     * Set through setLogLevel, it applies to every later log call.
     */
    Info, Error, Silent
}
