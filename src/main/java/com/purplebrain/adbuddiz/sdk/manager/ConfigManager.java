/*
 * One lazily created instance shares the config between threads. getConfig gives a default
 * AdConfig until setConfig stores the server's. ensureReady throws until a publisher key is set
 * and a config has arrived.
 */
package com.purplebrain.adbuddiz.sdk.manager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.purplebrain.adbuddiz.sdk.ad.AdConfig;
import com.purplebrain.adbuddiz.sdk.exception.AdNotInitializedException;
import com.purplebrain.adbuddiz.sdk.exception.ConfigException;
import com.purplebrain.adbuddiz.sdk.util.device.AdSettings;

/**
 * Holds the ad server's configuration. Callbacks registered while it is missing run once when it
 * arrives.
 */
public final class ConfigManager {
    private static ConfigManager instance = null;

    private AdConfig config = new AdConfig();
    private boolean received = false;
    private final Set<RetryCallback> retryCallbacks = new LinkedHashSet<RetryCallback>();

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public AdConfig getConfig() {
        return config;
    }

    /**
     * The key is checked first, so with neither present the error is AdNotInitializedException.
     */
    public void ensureReady() throws AdNotInitializedException, ConfigException {
        if (AdSettings.publisherKey == null) {
            throw new AdNotInitializedException();
        }
        if (!received) {
            throw new ConfigException();
        }
    }

    /**
     * A callback equal to one already registered is kept once, and order follows registration. A
     * callback registered after the config arrived waits for the next setConfig.
     */
    public synchronized void registerRetryCallback(RetryCallback callback) {
        retryCallbacks.add(callback);
    }

    public void setConfig(AdConfig config) {
        List<RetryCallback> callbacks;
        synchronized (this) {
            this.config = config;
            received = true;
            callbacks = new ArrayList<RetryCallback>(retryCallbacks);
            retryCallbacks.clear();
        }
        // Callbacks run outside the lock, so one that registers again lands in the emptied set for
        // a later round.
        for (RetryCallback callback : callbacks) {
            callback.onConfigReady();
        }
    }
}
