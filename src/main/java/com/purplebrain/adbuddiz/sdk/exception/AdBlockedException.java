package com.purplebrain.adbuddiz.sdk.exception;

/**
 * The placement is blocked by the ad server.
 */
public final class AdBlockedException extends RuntimeException {
}
