/*
 * Fetches the config using the timeouts given to its constructor, not ConfigManager's. Each
 * numeric field missing from the JSON keeps AdConfig's default, and a non-2xx answer throws
 * IOException from getInputStream.
 */
package com.purplebrain.adbuddiz.sdk.util.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.purplebrain.adbuddiz.sdk.ad.AdConfig;
import com.purplebrain.adbuddiz.sdk.util.device.AdSettings;

/**
 * Gets the configuration from the ad server for this app.
 */
public final class ConfigRequest {
    private final Context context;
    private final int connectTimeout;
    private final int readTimeout;

    public ConfigRequest(Context context, int connectTimeout, int readTimeout) {
        this.context = context;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public AdConfig execute() throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                AdSettings.url("config") + "&app=" + context.getPackageName()).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        try (InputStream in = connection.getInputStream()) {
            JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            AdConfig config = new AdConfig();
            // For example, {"readTimeout":5000} yields readTimeout 5000 and the default
            // connectTimeout. A value that optInt cannot read as a number also keeps the default.
            config.connectTimeout = json.optInt("connectTimeout", config.connectTimeout);
            config.readTimeout = json.optInt("readTimeout", config.readTimeout);
            // Unlike the numbers, skipBehavior falls back to null, not to AdConfig's default.
            config.skipBehavior = json.optString("skipBehavior", null);
            config.stuckPlayerThresholdMillis = json.optInt("stuckPlayerThresholdMillis",
                    config.stuckPlayerThresholdMillis);
            return config;
        } finally {
            connection.disconnect();
        }
    }
}
