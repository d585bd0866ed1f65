import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Looper;

import adserver.AdServer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.purplebrain.adbuddiz.sdk.extensions.AdBuddizSDKExtension;

/**
 * The AIR runtime's calls on the native extension, as an AIR app makes them, under Robolectric,
 * printing the status events that reach the app. The extension has no call that sets a publisher
 * key, so its shows fail with MISSING_PUBLISHER_KEY.
 */
@RunWith(RobolectricTestRunner.class)
public class AirExample {

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer(8642);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FREExtension extension = new AdBuddizSDKExtension();
        extension.initialize();
        FREContext context = extension.createContext(null);
        context.attach(activity, (code, level) -> System.out.println("AIR status event: " + code + " " + level));
        Map<String, FREFunction> functions = context.getFunctions();
        System.out.println("AIR functions: " + functions.keySet());

        functions.get("cacheAds").call(context, new FREObject[0]);
        functions.get("showAd").call(context, new FREObject[0]);
        functions.get("showAd").call(context, new FREObject[] {FREObject.newObject("GameOver")});
        functions.get("showToast").call(context, new FREObject[] {FREObject.newObject("Hello from AIR")});
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Toast shown: " + ShadowToast.getTextOfLatestToast());
        context.dispose();
        extension.dispose();
        server.stop();
    }
}
