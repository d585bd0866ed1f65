/*
 * Every call builds a JavaScript string and runs it with evaluateJavascript, ignoring the result.
 * Arguments pass through String.valueOf and JSONObject.quote, so each reaches the page as a string
 * literal. For example, dispatch(MraidEvent.STATE_CHANGE, ViewState.DEFAULT) runs
 * mraid._dispatch("stateChange","default").
 */
package com.purplebrain.adbuddiz.sdk.mraid;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import android.webkit.WebView;

/**
 * Calls the page's mraid object (mraid.js) from the SDK.
 */
public final class MraidBridge {
    private final WebView webView;

    public MraidBridge(WebView webView) {
        this.webView = webView;
    }

    public final void callJs(String function, Object argument) {
        webView.evaluateJavascript("mraid." + function + "(" + quote(argument) + ")", null);
    }

    public final void dispatch(MraidEvent event, Object argument) {
        // A null argument is left out here, whereas callJs and report turn a null into the string
        // "null".
        webView.evaluateJavascript("mraid._dispatch(" + quote(event)
                + (argument == null ? "" : "," + quote(argument)) + ")", null);
    }

    public final void report(MraidEvent event, String message, String action) {
        webView.evaluateJavascript("mraid._dispatch(" + quote(event) + "," + quote(message) + ","
                + quote(action) + ")", null);
    }

    /**
     * Puts the mraid object into the page, then writes the ad's HTML into it.
     */
    public static void injectHtml(WebView view, String html) throws IOException {
        // mraid.js is read from the classpath beside this class and placed before document.write
        // in one evaluated script.
        try (InputStream in = MraidBridge.class.getResourceAsStream("mraid.js")) {
            String mraid = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            view.evaluateJavascript(mraid + "document.open();document.write(" + quote(html)
                    + ");document.close();", null);
        }
    }

    private static String quote(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }
}
