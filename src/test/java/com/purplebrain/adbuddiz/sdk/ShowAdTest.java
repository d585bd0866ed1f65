package com.purplebrain.adbuddiz.sdk;

import static com.purplebrain.adbuddiz.sdk.Fixture.events;
import static com.purplebrain.adbuddiz.sdk.Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.purplebrain.adbuddiz.sdk.mraid.ViewState;
import com.purplebrain.adbuddiz.sdk.view.CloseButtonFrame;

@RunWith(RobolectricTestRunner.class)
public class ShowAdTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = Fixture.start();
        AdBuddiz.setPublisherKey("KEY");
        AdBuddiz.cacheAds(host);
        // The first ad the server hands out is odd-numbered, so it is an image ad.
        waitFor(() -> events.contains("didCacheAd"));
    }

    private AdBuddizActivity show() {
        AdBuddiz.showAd(host);
        return Fixture.startRequested(host, AdBuddizActivity.class);
    }

    @Test
    public void imageAdIsShownClickedAndClosedThenANewAdIsCached() throws Exception {
        AdBuddizActivity ad = show();
        CloseButtonFrame frame = (CloseButtonFrame) Fixture.frame(ad);
        assertTrue(frame.getChildAt(0) instanceof ImageView);
        // A non-zero width shows that layout already ran during setup.
        assertTrue(frame.getChildAt(0).getWidth() > 0);
        int left = frame.getChildAt(0).getLeft();
        // Moving the frame by (100, 50) without changing its size must not shift the ad inside it.
        frame.layout(100, 50, 100 + frame.getWidth(), 50 + frame.getHeight());
        assertEquals(left, frame.getChildAt(0).getLeft());

        frame.getChildAt(0).performClick();
        // The click must open the ad's store link as an ACTION_VIEW intent started from the ad
        // activity.
        Intent click = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals("market://details?id=com.example.game", click.getDataString());

        // While close is disabled the corner tap does nothing. Re-enabling it lets the same tap
        // finish the activity.
        frame.setCloseEnabled(false);
        Fixture.pressClose(ad);
        assertFalse(ad.isFinishing());
        frame.setCloseEnabled(true);
        Fixture.pressClose(ad);
        assertTrue(ad.isFinishing());
        // lastIndexOf > 0 waits for a second didCacheAd, the one cached after the ad is hidden,
        // since the first sits at index 0.
        waitFor(() -> events.lastIndexOf("didCacheAd") > 0);
        assertEquals("[didCacheAd, didShowAd, didClick, didHideAd, didCacheAd]", events.toString());
    }

    @Test
    public void rtbAdRunsItsMraidCommands() throws Exception {
        // Showing and closing the image ad first makes the next cached ad, the second one served,
        // the RTB ad.
        show().onClose();
        waitFor(() -> events.lastIndexOf("didCacheAd") > 0);
        AdBuddizActivity ad = show();
        WebView webView = ad.controller.webView;
        ShadowWebView page = shadowOf(webView);
        WebViewClient client = page.getWebViewClient();

        // The test calls the WebViewClient callbacks itself. A resource load must inject the mraid
        // bridge script, and page finish must set the state to DEFAULT and dispatch ready.
        client.onLoadResource(webView, "data:text/html,");
        assertTrue(page.getLastEvaluatedJavascript().contains("window.mraid"));
        assertTrue(page.getLastEvaluatedJavascript().contains("mraid.close()"));
        client.onPageFinished(webView, "data:text/html,");
        assertEquals(ViewState.DEFAULT, ad.controller.state);
        assertEquals("mraid._dispatch(\"ready\")", page.getLastEvaluatedJavascript());

        // Valid properties lock the activity to landscape. An unknown forceOrientation is sent
        // back to the page as an error event and leaves the orientation unchanged.
        client.onLoadResource(webView, "mraid://command/setOrientationProperties?allowOrientationChange=false&forceOrientation=landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ad.getRequestedOrientation());
        client.onLoadResource(webView, "mraid://command/setOrientationProperties?allowOrientationChange=true&forceOrientation=sideways");
        assertTrue(page.getLastEvaluatedJavascript().startsWith("mraid._dispatch(\"error\",\"'sideways'"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ad.getRequestedOrientation());

        client.onLoadResource(webView, "mraid://command/open?url=https%3A%2F%2Fexample.com%2Fgame");
        assertEquals("https://example.com/game", shadowOf(ad).getNextStartedActivity().getDataString());
        client.onLoadResource(webView, "mraid://command/playVideo?uri=https%3A%2F%2Fexample.com%2Fv.mp4");
        assertEquals("video/*", shadowOf(ad).getNextStartedActivity().getType());
        client.onLoadResource(webView, "mraid://command/close");
        assertTrue(ad.isFinishing());
        // These commands add a single didClick in all, and close adds didHideAd with no new
        // didCacheAd by the time of this check.
        assertEquals("[didCacheAd, didShowAd, didHideAd, didCacheAd, didShowAd, didClick, didHideAd]", events.toString());
    }
}
