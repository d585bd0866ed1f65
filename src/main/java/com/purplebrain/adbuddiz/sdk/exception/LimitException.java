package com.purplebrain.adbuddiz.sdk.exception;

/**
 * A request limit is reached.
 */
public final class LimitException extends RuntimeException {
}
