/*
 * Bridges Unity scripts to the AdBuddiz SDK by passing UnityPlayer.currentActivity to it, and
 * registers itself as the delegate before each show so that failures return to Unity as messages.
 */
package com.purplebrain.adbuddiz.sdk;

import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class AdBuddizUnityBinding implements AdBuddizDelegate {

    private static final String TAG_BINDING = "AdBuddizBinding";
    /**
     * Name of the Unity game object that receives failure messages.
     */
    private static final String TAG_LISTENER = "AdBuddizListener";
    private static final boolean SHOULD_LOG = false;

    public void cacheAds() {
        AdBuddiz.getInstance().cacheAds(UnityPlayer.currentActivity);
    }

    public void showAd() {
        // Registers the activity and this delegate before showing, so a failure reaches
        // didFailToShowAd.
        AdBuddiz.getInstance().onStart(UnityPlayer.currentActivity);
        AdBuddiz.getInstance().setDelegate(this);
        AdBuddiz.getInstance().showAd();
    }

    public void showAd(String zone) {
        AdBuddiz.getInstance().onStart(UnityPlayer.currentActivity);
        AdBuddiz.getInstance().setDelegate(this);
        AdBuddiz.getInstance().showAd(zone);
    }

    public void showToast(final String text) {
        // Toasts are shown from the activity's UI thread.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(UnityPlayer.currentActivity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Forwards the failure cause to the Unity-side listener object
    public void didFailToShowAd(AdBuddizError cause) {
        // Sends the enum constant's name as the message argument.
        UnityPlayer.UnitySendMessage(TAG_LISTENER, "failToLoadAd", cause.name());
    }
}
