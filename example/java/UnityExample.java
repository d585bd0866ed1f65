import static com.purplebrain.adbuddiz.sdk.Fixture.startRequested;
import static com.purplebrain.adbuddiz.sdk.Fixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Looper;

import adserver.AdServer;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizActivity;
import com.purplebrain.adbuddiz.sdk.AdBuddizUnityBinding;
import com.purplebrain.adbuddiz.sdk.Fixture;
import com.unity3d.player.UnityPlayer;

/**
 * A Unity game's calls on the binding, as its C# script makes them, under Robolectric, printing
 * the messages sent to its AdBuddizListener object. The code here also plays Android and the
 * person: it starts the ad's activity and presses close.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer(8642);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The binding reads currentActivity on every call, so it has to be set before the first
        // one.
        UnityPlayer.currentActivity = game;
        UnityPlayer.receiver = (object, method, message) ->
                System.out.println("Unity message to " + object + "." + method + ": " + message);
        AdBuddizUnityBinding binding = new AdBuddizUnityBinding();

        // Too soon: no key is set yet. The failure reaches the listener through didFailToShowAd,
        // which is posted to the main looper.
        binding.showAd();
        // Runs the posted didFailToShowAd, so the failToLoadAd message is printed here.
        shadowOf(Looper.getMainLooper()).idle();
        // The C# script sets the key on the SDK class itself, through AndroidJavaClass.
        AdBuddiz.setPublisherKey("TEST_PUBLISHER_KEY");
        binding.cacheAds();
        // Every poll also calls start(), which fetches the config and the ad once the key is
        // known.
        waitFor(() -> AdBuddiz.isReadyToShowAd(game));
        binding.showAd("GameOver");
        AdBuddizActivity ad = startRequested(game, AdBuddizActivity.class);
        System.out.println("Ad shown: " + ad.getWindow().getDecorView().isShown());
        Fixture.pressClose(ad);
        binding.showToast("Hello from Unity");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Toast shown: " + ShadowToast.getTextOfLatestToast());
        server.stop();
    }
}
