/*
 * log shows only at Info level; logException shows as an error at any level but Silent.
 */
package com.purplebrain.adbuddiz.sdk.util;

/**
 * Short forms of Logger's calls.
 */
public final class Log {

    public static void log(String message) {
        Logger.log(message, null, null);
    }

    public static void logException(String message, Throwable t) {
        Logger.report(message, null, t);
    }
}
