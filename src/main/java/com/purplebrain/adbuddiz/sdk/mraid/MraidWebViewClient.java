/*
 * Routes WebView callbacks for an MRAID ad to the shared MraidController: page completion goes to
 * the page listener, resource loads either inject the ad HTML for data: URIs or are dispatched as
 * MRAID commands for mraid: URIs, and navigation is handed to the command handler instead of
 * loading inside the view. Each callback catches Throwable and reports it, so failures do not
 * reach the WebView.
 */
package com.purplebrain.adbuddiz.sdk.mraid;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.purplebrain.adbuddiz.sdk.util.ErrorReporter;
import com.purplebrain.adbuddiz.sdk.util.Logger;

public final class MraidWebViewClient extends WebViewClient {

    final MraidController controller;

    public MraidWebViewClient(MraidController controller) {
        super();
        this.controller = controller;
    }

    public final void onPageFinished(WebView view, String url) {

        try {
            controller.pageListener.onPageLoaded();

        } catch (Throwable e) {
            Logger.log("ABWebViewClient.onPageFinished", null, e);
            ErrorReporter.report("ABWebViewClient.onPageFinished()", e);
        }
    }

    public final void onLoadResource(WebView view, String url) {

        try {

            Uri uri = Uri.parse(url);

            if ("data".equals(uri.getScheme())) {
                // Injects the ad markup only when there is some; null or empty HTML injects
                // nothing.
                if (controller.ad.html != null && controller.ad.html.length() > 0) {
                    MraidBridge.injectHtml(view, controller.ad.html);
                }
            } else if ("mraid".equals(uri.getScheme())) {
                MraidController.handleMraidUri(controller, uri);
            }

            //ignore mraid URIs
            if (!"mraid".equals(uri.getScheme())) {
                controller.pageListener.onResourceLoaded();
            }

        } catch (Throwable e) {
            ErrorReporter.report("ABWebViewClient.onLoadResource()", e);
        }
    }

    public final boolean shouldOverrideUrlLoading(WebView view, String url) {

        try {
            //do not follow data URLs
            if (!url.startsWith("data:")) {
                controller.commandHandler.open(Uri.parse(url));
            }
            // Returning true stops the WebView from navigating itself.
            return true;

        } catch (Throwable e) {
            Logger.log("ABWebViewClient.shouldOverrideUrlLoading", null, e);
            ErrorReporter.report("ABWebViewClient.shouldOverrideUrlLoading()", e);
        }

        // Reached only after an exception, letting the WebView load the URL in the default way.
        return false;
    }
}
