/*
 * Run by ConfigManager.setConfig, once per registration, after a configuration arrives.
 */
package com.purplebrain.adbuddiz.sdk.manager;

public interface RetryCallback {
    void onConfigReady();
}
