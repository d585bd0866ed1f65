package com.purplebrain.adbuddiz.sdk.util;

import com.purplebrain.adbuddiz.sdk.AdBuddizLogLevel;

/**
 * Writes the SDK's messages to the Android log, as far as the log level lets them through:
 * Info shows everything, Error only reports, Silent nothing.
 */
public final class Logger {
    public static AdBuddizLogLevel level = AdBuddizLogLevel.Info;
    private static final String TAG = "AdBuddiz";

    public static void log(String message, Object detail, Throwable t) {
        // Only Info lets ordinary messages through.
        if (level == AdBuddizLogLevel.Info) {
            android.util.Log.i(TAG, text(message, detail), t);
        }
    }

    public static void report(String message, Object detail, Throwable t) {
        // Reports pass at every level except Silent, including Error.
        if (level != AdBuddizLogLevel.Silent) {
            android.util.Log.e(TAG, text(message, detail), t);
        }
    }

    private static String text(String message, Object detail) {
        // For example, "a" with detail 5 gives "a 5".
        return detail == null ? message : message + " " + detail;
    }
}
