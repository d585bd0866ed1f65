package com.purplebrain.adbuddiz.sdk.exception;

/**
 * The configuration has not arrived yet.
 */
public final class ConfigException extends RuntimeException {
}
