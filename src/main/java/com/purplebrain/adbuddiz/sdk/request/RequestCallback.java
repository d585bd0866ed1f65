/*
 * Told once an AdRequest's run has ended, whatever the outcome.
 */
package com.purplebrain.adbuddiz.sdk.request;

public interface RequestCallback {
    void onRequestFinished(AdRequest request);
}
