/*
 * Callbacks for an ad page finishing its load and for each of its resources.
 */
package com.purplebrain.adbuddiz.sdk.mraid;

public interface PageListener {
    void onPageLoaded();

    void onResourceLoaded();
}
