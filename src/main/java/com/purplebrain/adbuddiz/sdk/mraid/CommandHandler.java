package com.purplebrain.adbuddiz.sdk.mraid;

import android.net.Uri;

/**
 * Carries out the MRAID commands of the ad's page.
 */
public interface CommandHandler {
    void close();

    void open(Uri uri);

    void playVideo(Uri uri);

    /**
     * When called from MraidController, forceOrientation is always "none", "portrait" or
     * "landscape".
     */
    void setOrientationProperties(boolean allowOrientationChange, String forceOrientation);
}
