/*
 * Runs the request on whatever thread runs the task and hands the result to setConfig, which marks
 * the config received and runs waiting callbacks. Any failure is only reported, so those callbacks
 * keep waiting.
 */
package com.purplebrain.adbuddiz.sdk.util.net;

import com.purplebrain.adbuddiz.sdk.manager.ConfigManager;
import com.purplebrain.adbuddiz.sdk.util.ErrorReporter;

/**
 * Runs a config request and stores its result.
 */
public final class ConfigFetchTask implements Runnable {
    private final ConfigRequest request;

    public ConfigFetchTask(ConfigRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            ConfigManager.getInstance().setConfig(request.execute());
        } catch (Exception e) {
            ErrorReporter.report("ABConfigFetchTask.run()", e);
        }
    }
}
