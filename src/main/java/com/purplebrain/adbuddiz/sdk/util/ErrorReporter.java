package com.purplebrain.adbuddiz.sdk.util;

/**
 * Reports an unexpected exception through Logger.
 */
public final class ErrorReporter {

    public static void report(String message, Throwable t) {
        // Uses the error level, so it is hidden only when Silent.
        Logger.report(message, null, t);
    }
}
