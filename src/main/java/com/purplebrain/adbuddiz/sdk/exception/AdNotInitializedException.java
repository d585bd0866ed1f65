package com.purplebrain.adbuddiz.sdk.exception;

/**
 * The SDK is not initialized.
 */
public final class AdNotInitializedException extends RuntimeException {
}
