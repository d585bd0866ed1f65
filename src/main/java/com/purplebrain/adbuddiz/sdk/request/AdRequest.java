/*
 * statusListener must be set before start, and it hears at most one answer. callback, when set,
 * hears once after the loop ends, on the request's own thread. cancelled and finished are volatile
 * because cancel and isFinished are called from other threads.
 */
package com.purplebrain.adbuddiz.sdk.request;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import com.purplebrain.adbuddiz.sdk.ad.AdConfig;
import com.purplebrain.adbuddiz.sdk.ad.model.Ad;
import com.purplebrain.adbuddiz.sdk.manager.ConfigManager;
import com.purplebrain.adbuddiz.sdk.util.ErrorReporter;
import com.purplebrain.adbuddiz.sdk.util.device.AdSettings;

/**
 * Asks the ad server for one ad on its own thread, trying at most 4 times. 200 carries an ad, 204
 * means none and 403 a blocked placement.
 */
public final class AdRequest implements Runnable {
    public RequestStatusListener statusListener = null;
    public volatile int attempts = 0;
    private RequestCallback callback = null;
    private volatile boolean cancelled = false;
    private volatile boolean finished = false;

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public void start() {
        new Thread(this).start();
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        // Only an exception leads to another attempt; any status breaks out. Two timeouts followed
        // by a 204 leave attempts at 3 with one onNoAd.
        while (!cancelled && attempts < 4) {
            attempts++;
            try {
                AdConfig config = ConfigManager.getInstance().getConfig();
                HttpURLConnection connection = (HttpURLConnection) new URL(AdSettings.url("ad")).openConnection();
                connection.setConnectTimeout(config.connectTimeout);
                connection.setReadTimeout(config.readTimeout);
                int status = connection.getResponseCode();
                // A cancel during the network wait drops the answer, though the callback still
                // runs.
                if (cancelled) {
                    break;
                } else if (status == HttpURLConnection.HTTP_FORBIDDEN) {
                    statusListener.onBlocked();
                } else if (status == HttpURLConnection.HTTP_NO_CONTENT) {
                    statusListener.onNoAd();
                } else {
                    // For other statuses such as 500, getInputStream throws IOException. That, a
                    // JSON error, or a runtime exception from onAdReceived each counts as a failed
                    // attempt.
                    try (InputStream in = connection.getInputStream()) {
                        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        statusListener.onAdReceived(Ad.fromJson(new JSONObject(body)));
                    }
                }
                break;
            } catch (Exception e) {
                ErrorReporter.report("ABAdRequest.run() attempt " + attempts, e);
            }
        }
        // Set before the callback, so the callback sees isFinished true, even after four failures
        // or a cancel.
        finished = true;
        if (callback != null) {
            callback.onRequestFinished(this);
        }
    }
}
