package com.purplebrain.adbuddiz.sdk.exception;

/**
 * No valid ad is cached.
 */
public final class NoAdAvailableException extends RuntimeException {
}
