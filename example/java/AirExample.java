import static com.purplebrain.adbuddiz.sdk.Fixture.startRequested;
import static com.purplebrain.adbuddiz.sdk.Fixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import adserver.AdServer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizActivity;
import com.purplebrain.adbuddiz.sdk.Fixture;
import com.purplebrain.adbuddiz.sdk.extensions.AdBuddizSDKExtension;

/**
 * The AIR runtime's calls on the native extension, as an AIR app makes them, under Robolectric,
 * printing the status events that reach the app. The app's publisher key is in its manifest's
 * meta-data, where AIR's packager puts the descriptor's manifest additions. The code here also
 * plays Android and the person: it starts the ad's activity and presses close.
 */
@RunWith(RobolectricTestRunner.class)
public class AirExample {

    @Test
    public void run() throws Exception {
        // Started first and stopped last, so the whole run takes place while the server is up.
        AdServer server = new AdServer(8642);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle metaData = new Bundle();
        metaData.putString("ADBUDDIZ_PUBLISHER_KEY", "TEST_PUBLISHER_KEY");
        // This must happen before cacheAds: start() reads ADBUDDIZ_PUBLISHER_KEY from the manifest
        // meta-data only while no key has been set in code.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        FREExtension extension = new AdBuddizSDKExtension();
        extension.initialize();
        FREContext context = extension.createContext(null);
        // The lambda stands in for the app's status event listener and prints each code and level
        // it receives.
        context.attach(activity, (code, level) -> System.out.println("AIR status event: " + code + " " + level));
        Map<String, FREFunction> functions = context.getFunctions();
        System.out.println("AIR functions: " + functions.keySet());

        functions.get("cacheAds").call(context, new FREObject[0]);
        // Too soon: the ad has not arrived yet.
        functions.get("showAd").call(context, new FREObject[0]);
        // Each poll calls start() again and takes the next ad without showing it. Until an ad is
        // cached, every poll logs an IS_READY_TO_SHOW_AD failure.
        waitFor(() -> AdBuddiz.isReadyToShowAd(activity));
        functions.get("showAd").call(context, new FREObject[] {FREObject.newObject("GameOver")});
        // showAd only asks Android for the activity, so the code here creates it.
        AdBuddizActivity ad = startRequested(activity, AdBuddizActivity.class);
        System.out.println("Ad shown: " + ad.getWindow().getDecorView().isShown());
        Fixture.pressClose(ad);
        functions.get("showToast").call(context, new FREObject[] {FREObject.newObject("Hello from AIR")});
        // Runs what the calls posted to the main looper, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Toast shown: " + ShadowToast.getTextOfLatestToast());
        context.dispose();
        extension.dispose();
        server.stop();
    }
}
