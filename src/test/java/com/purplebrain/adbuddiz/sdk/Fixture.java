/*
 * Shared scaffolding for the Robolectric tests: it resets the SDK between tests and drives it from
 * the host app's side and the user's side. start() must run first in each test. It stops the
 * previous server, waits for leftover worker threads, nulls the SDK singletons by reflection,
 * reinstalls the two recording delegates and points the SDK at a new local AdServer. Delegate
 * callbacks append to the shared events list, which waitFor polls while pumping the main looper
 * and which every failure message prints.
 */
package com.purplebrain.adbuddiz.sdk;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;

import adserver.AdServer;

import com.purplebrain.adbuddiz.sdk.util.Logger;
import com.purplebrain.adbuddiz.sdk.util.device.AdSettings;
import com.purplebrain.adbuddiz.sdk.util.device.DisplayUtils;

/**
 * What the tests share: a fresh SDK on a new ad server stand-in, the events the delegates receive,
 * and Android's and the person's parts.
 */
public final class Fixture {
    public static AdServer server;
    /**
     * Copy-on-write, so reading or printing the list while another thread appends to it does not
     * throw. Tests compare its toString(), so the text and order of each entry matter.
     */
    public static final List<String> events = new CopyOnWriteArrayList<String>();

    public static final AdBuddizDelegate delegate = new AdBuddizDelegate() {
        public void didCacheAd() { events.add("didCacheAd"); }
        public void didShowAd() { events.add("didShowAd"); }
        // The error follows after a space, as in "didFailToShowAd PLACEMENT_BLOCKED", so
        // assertions depend on the error's toString.
        public void didFailToShowAd(AdBuddizError error) { events.add("didFailToShowAd " + error); }
        public void didClick() { events.add("didClick"); }
        public void didHideAd() { events.add("didHideAd"); }
    };

    public static final AdBuddizRewardedVideoDelegate videoDelegate = new AdBuddizRewardedVideoDelegate() {
        public void didFetch() { events.add("didFetch"); }
        public void didFail(AdBuddizRewardedVideoError error) { events.add("didFail " + error); }
        public void didComplete() { events.add("didComplete"); }
        public void didNotComplete() { events.add("didNotComplete"); }
    };

    /**
     * Lets an earlier test's SDK threads end, forgets the SDK's state, starts a new ad server and
     * returns the host's activity.
     */
    public static Activity start() throws Exception {
        if (server != null) {
            server.stop();
        }
        // Waits up to 10 s for each thread that has the JVM's default "Thread-N" name, so work
        // left over from the previous test ends before the statics below are cleared. A thread
        // still running after its wait is left alone.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
        // Each entry is "class.field" relative to the sdk package and is split at the last dot.
        // For example, "manager.AdManager.instance" loads
        // com.purplebrain.adbuddiz.sdk.manager.AdManager and sets its static field instance to
        // null.
        for (String name : new String[] {"AdBuddiz.activity", "manager.AdManager.instance",
                "manager.ConfigManager.instance", "util.AdTimer.instance"}) {
            Field field = Class.forName("com.purplebrain.adbuddiz.sdk." + name.substring(0, name.lastIndexOf('.')))
                    .getDeclaredField(name.substring(name.lastIndexOf('.') + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        // The other static state is reset directly to what every test assumes: no key, live mode,
        // no user id and Info logging.
        AdBuddiz.RewardedVideo.request = null;
        AdSettings.publisherKey = null;
        AdSettings.testMode = false;
        AdSettings.userId = null;
        Logger.level = AdBuddizLogLevel.Info;
        AdBuddiz.setDelegate(delegate);
        AdBuddiz.RewardedVideo.setDelegate(videoDelegate);
        events.clear();
        // Port 0 lets the server take a free port. Its URL ends in a slash, so the SDK and the
        // tests append paths such as "video.mp4" directly.
        server = new AdServer(0);
        AdSettings.serverUrl = server.getUrl();
        // setup() creates, starts and resumes a fresh plain Activity that serves as the host app.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for 10 seconds at the most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time, not the looper's clock, because background threads
        // run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check runs callbacks that background threads posted to the main
            // thread. The condition is checked once more before the deadline test, and the 10 ms
            // sleep gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; events: " + events);
            }
            Thread.sleep(10);
        }
    }

    /** Android's part: starts the activity that the given one asked for. */
    public static <T extends Activity> T startRequested(Activity from, Class<T> type) {
        // Robolectric records startActivity calls instead of launching them. This call takes one
        // recorded request, so each call consumes one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The null check comes first, so getComponent is never called on a missing intent.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("no " + type.getSimpleName() + " was started; events: " + events);
        }
        // The activity is built from the recorded intent so that it sees what the SDK put in the
        // request. The idle then runs whatever its creation posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The ad's CloseButtonFrame: the activity's content view. */
    public static ViewGroup frame(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The person's part: a tap released on the close icon, at the ad's top right corner. */
    public static void pressClose(Activity activity) {
        ViewGroup frame = frame(activity);
        View ad = frame.getChildAt(0);
        // The point lies 18 dp left of the ad's right edge, on its top edge, in the frame's
        // coordinates, because getRight and getTop are relative to the parent. For example, if
        // dpToPx gives 36 and the ad's right is 320, x is 284.
        float x = ad.getRight() - DisplayUtils.dpToPx(activity, 18);
        float y = ad.getTop();
        long now = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Idling afterwards lets any finish or callback posted by the tap run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
