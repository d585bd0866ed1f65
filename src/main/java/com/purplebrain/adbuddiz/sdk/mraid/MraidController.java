/*
 * Holds the per-ad state shared between a WebView showing MRAID content and the SDK: the bridge
 * into JavaScript, the current view state and the handlers that carry out commands. handleMraidUri
 * dispatches mraid: URIs from the web view client, checking parameters before routing close, open,
 * setOrientationProperties and playVideo to the CommandHandler, and reporting bad values back
 * through the bridge as ERROR events. setState keeps the Java and page state in step. webView,
 * bridge and commandHandler start null and must be assigned before these methods run.
 */
package com.purplebrain.adbuddiz.sdk.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import com.purplebrain.adbuddiz.sdk.ad.model.RtbAd;

/**
 * Contains the state and methods to manage the interactions between the
 * webview DOM object and the SDK code.
 */

public final class MraidController {

    /**
     * Stays false unless changed, so enableDebugging does nothing by default.
     */
    private static boolean debuggable = false;

    public WebView webView = null;
    public MraidBridge bridge = null;
    public ViewState state = null;

    public boolean expanded = false;
    public boolean visible = false;
    public Point size = new Point(0, 0);

    public RtbAd ad;

    public CommandHandler commandHandler = null;
    public PageListener pageListener = null;

    /**
     * Last orientation properties accepted from the page; the defaults allow rotation and force no
     * orientation.
     */
    boolean allowOrientationChange = true;
    String forceOrientation = "none";

    /**
     * The only values accepted for forceOrientation; Arrays.asList gives a fixed-size list.
     */
    List<String> allowedOrientations = null;

    public MraidController(RtbAd ad) {
        this.ad = ad;
        allowedOrientations = Arrays.asList("none", "portrait", "landscape");
    }

    /**
     * Sets up a web view for displaying MRAID content.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public static void configureWebView(WebView webView) {

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();

        // Each setting is applied only on API levels that provide it, which is why the NewApi lint
        // warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setAllowContentAccess(false);
        }

        // JavaScript is needed for the MRAID script; file access stays on while file-URL
        // cross-origin access is turned off on API 16 and up.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
    }

    /**
     * Enables debugging the contents of the WebView.<br>
     * Only available in API level 19+
     */
    @SuppressLint("NewApi")
    public static void enableDebugging() {
        // Needs both the static flag and API 19, where setWebContentsDebuggingEnabled exists.
        if (debuggable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public final void setState(ViewState viewState) {
        // Setting the same state again sends nothing, so the page never gets duplicate stateChange
        // events.
        if (this.state != viewState) {
            state = viewState;
            // The JS-side state is updated before the event fires, so listeners reading the state
            // see the new value.
            bridge.callJs("_setState", state);
            bridge.dispatch(MraidEvent.STATE_CHANGE, state);
        }
    }

    public final DisplayMetrics getDisplayMetrics() {

        // Uses the web view's context, so webView must be set first.
        Context context = webView.getContext();
        return context.getResources().getDisplayMetrics();
    }

    static void handleMraidUri(final MraidController controller, Uri uri) {

        // Paths other than the four handled here are silently ignored.
        if ("/close".equals(uri.getPath())) {
            controller.commandHandler.close();
        } else if ("/open".equals(uri.getPath())) {

            String urlParam = uri.getQueryParameter("url");
            // A missing parameter is dropped without reporting an error to the page.
            if (urlParam == null) {
                return;
            }
            try {
                // only validates the URL
                new URI(urlParam);
                controller.commandHandler.open(Uri.parse(urlParam));
            } catch (URISyntaxException e) {
                controller.bridge.report(MraidEvent.ERROR, "'" + urlParam
                        + "' is not a valid URL. Will not be open", "open");
            }

        } else if ("/setOrientationProperties".equals(uri.getPath())) {

            String allowOrientationChangeParam = uri
                    .getQueryParameter("allowOrientationChange");
            String forceOrientationParam = uri.getQueryParameter("forceOrientation");

            // Both parameters are required; if either is missing the stored orientation values
            // stay unchanged.
            if (allowOrientationChangeParam == null || forceOrientationParam == null) {
                return;
            }

            // Check allowed values for forceOrientation
            if (!controller.allowedOrientations.contains(forceOrientationParam)) {
                controller.bridge.report(MraidEvent.ERROR, "'" + forceOrientationParam
                        + "' is not one of the orientation defined in MRAID 2.0. "
                        + "Allowed values are "
                        +
                        controller.allowedOrientations.toString(), "setOrientationProperties");
                return;
            }

            // parseBoolean gives true only for "true", ignoring case, so "yes" or "1" become
            // false.
            controller.allowOrientationChange = Boolean
                    .parseBoolean(allowOrientationChangeParam);
            controller.forceOrientation = forceOrientationParam;
            controller.commandHandler.setOrientationProperties(controller.allowOrientationChange, controller.forceOrientation);

        } else if ("/playVideo".equals(uri.getPath())) {

            String uriParam = uri.getQueryParameter("uri");
            if (uriParam == null) {
                return;
            }
            try {
                // only validates the URI
                new URI(uriParam);
                // Same check-then-parse pattern as "/open": an invalid URI is reported and the
                // video is not played.
                controller.commandHandler.playVideo(Uri.parse(uriParam));
            } catch (URISyntaxException e) {
                controller.bridge.report(MraidEvent.ERROR, "'" + uriParam
                        + "' is not a valid URI. Will not be played", "playVideo");
            }
        }
    }
}
