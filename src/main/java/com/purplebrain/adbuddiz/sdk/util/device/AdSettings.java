package com.purplebrain.adbuddiz.sdk.util.device;

import android.net.Uri;

import com.purplebrain.adbuddiz.sdk.ad.AdSource;

/**
 * The publisher's settings and the ad server's address.
 */
public final class AdSettings {
    public static String publisherKey = null;
    public static boolean testMode = false;
    public static String userId = null;
    /** The ad server's base URL. */
    public static String serverUrl = "http://localhost:8642/";

    public static AdSource getSource() {
        return testMode ? AdSource.TEST : AdSource.LIVE;
    }

    /**
     * The URL of a server path, carrying the key, the test mode and the user id when one is set.
     */
    public static String url(String path) {
        // path is appended directly, so serverUrl must end with "/". The key parameter is always
        // sent, empty when no key is set. For example, "ad" gives ".../ad?key=...&test=false".
        Uri.Builder builder = Uri.parse(serverUrl + path).buildUpon()
                .appendQueryParameter("key", publisherKey == null ? "" : publisherKey)
                .appendQueryParameter("test", String.valueOf(testMode));
        if (userId != null) {
            builder.appendQueryParameter("uid", userId);
        }
        return builder.build().toString();
    }
}
