/*
 * Robolectric tests for the Corona, AIR and Unity bindings. Each test first makes a call before
 * any publisher key exists and expects one MISSING_PUBLISHER_KEY failure through that engine's own
 * channel. It then supplies a key, waits for an ad to cache, shows the ad, and checks that the
 * AdBuddizActivity launch adds no second failure. The AIR and Unity tests use the host activity
 * from Fixture.start and also expect their toast to appear.
 */
package com.purplebrain.adbuddiz.sdk;

import static com.purplebrain.adbuddiz.sdk.Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.LuaState;
import com.purplebrain.adbuddiz.sdk.extensions.AdBuddizSDKExtension;
import com.purplebrain.adbuddiz.sdk.util.Logger;
import com.purplebrain.adbuddiz.sdk.util.device.AdSettings;
import com.unity3d.player.UnityPlayer;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        host = Fixture.start();
    }

    /**
     * Runs a Lua chunk named "=test" with no arguments and one result, and returns that result,
     * read from the top of the stack, as a string.
     */
    private static String lua(LuaState lua, String chunk) {
        lua.load(chunk, "=test");
        lua.call(0, 1);
        return lua.toString(-1);
    }

    @Test
    public void coronaPluginReachesLuaThroughRuntimeEvents() throws Exception {
        ActivityController<CoronaActivity> app = Robolectric.buildActivity(CoronaActivity.class).setup();
        LuaState lua = app.get().getRuntime().getLuaState();
        // Silent here, so the Info asserted below can only come from the script's argument-less
        // setLogLevel call.
        AdBuddiz.setLogLevel(AdBuddizLogLevel.Silent);
        // The script calls RewardedVideo_show and showAd before any key, so their failure events
        // are recorded. The argument-less setAndroidPublisherKey that follows is expected to set
        // TEST_PUBLISHER_KEY.
        app.get().getRuntime().run("adbuddiz = require 'plugin.adbuddiz'\n"
                + "log = ''\n"
                + "Runtime:addEventListener('AdBuddizEvent', function(e) log = log .. e.value .. ' ' .. e.detail .. ';' end)\n"
                + "Runtime:addEventListener('AdBuddizRewardedVideoEvent', function(e) video = e.value .. ' ' .. e.detail end)\n"
                + "adbuddiz.setLogLevel()\n"
                + "adbuddiz.RewardedVideo_show()\n"
                + "adbuddiz.showAd()\n"
                + "adbuddiz.setAndroidPublisherKey()\n", "main.lua");
        // The plugin's table must expose exactly these functions, sorted by name.
        assertEquals("RewardedVideo_fetch,RewardedVideo_isReadyToShow,RewardedVideo_setUserId,RewardedVideo_show,"
                + "cacheAds,isReadyToShowAd,setAndroidPublisherKey,setIOSPublisherKey,setLogLevel,setTestModeActive,"
                + "showAd,toast", lua(lua, "local n = {} for k in pairs(adbuddiz) do n[#n + 1] = k end "
                + "table.sort(n) return table.concat(n, ',')"));
        assertEquals("TEST_PUBLISHER_KEY", AdSettings.publisherKey);
        assertEquals(AdBuddizLogLevel.Info, Logger.level);
        // Setting the key alone sends no request; the cache request is expected only after the
        // pause and resume below.
        assertTrue(Fixture.server.requests.isEmpty());

        app.pause().resume();
        waitFor(() -> lua(lua, "return log").contains("didCacheAd"));
        assertEquals("didFail NO_FETCHED_VIDEO_AD_READY", lua(lua, "return video"));
        assertEquals("true", lua(lua, "return tostring(adbuddiz.isReadyToShowAd('menu'))"));
        lua(lua, "adbuddiz.showAd('menu')");
        Fixture.pressClose(Fixture.startRequested(app.get(), AdBuddizActivity.class));
        waitFor(() -> lua(lua, "return log").contains("didHideAd"));
        // Events with an empty detail appear as "name ;". The failure must be logged before the
        // cache, show and hide events.
        assertTrue(lua(lua, "return log").startsWith("didFailToShowAd MISSING_PUBLISHER_KEY;didCacheAd ;didShowAd ;didHideAd ;"));
    }

    @Test
    public void airExtensionShowsAndReportsFailuresAsStatusEvents() throws Exception {
        AdBuddizSDKExtension extension = new AdBuddizSDKExtension();
        extension.initialize();
        FREContext context = extension.createContext("default");
        List<String> statusEvents = new ArrayList<String>();
        context.attach(host, (code, level) -> statusEvents.add(code + " " + level));
        // A TreeMap sorts the function names, so the comparison does not depend on the map's
        // order.
        Map<String, FREFunction> functions = new TreeMap<String, FREFunction>(context.getFunctions());
        assertEquals("[cacheAds, showAd, showToast]", functions.keySet().toString());

        functions.get("showAd").call(context, new FREObject[] {FREObject.newObject("menu")});
        functions.get("showToast").call(context, new FREObject[] {FREObject.newObject("Hello AIR")});
        waitFor(() -> statusEvents.size() == 1);
        assertEquals("FAIL_TO_LOAD_AD MISSING_PUBLISHER_KEY", statusEvents.get(0));
        assertEquals("Hello AIR", ShadowToast.getTextOfLatestToast());

        // Here the key is supplied through the application's meta-data under
        // ADBUDDIZ_PUBLISHER_KEY rather than through a setter.
        Bundle metaData = new Bundle();
        metaData.putString("ADBUDDIZ_PUBLISHER_KEY", "KEY");
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData = metaData;
        functions.get("cacheAds").call(context, new FREObject[0]);
        waitFor(() -> AdBuddiz.isReadyToShowAd(host));
        functions.get("showAd").call(context, new FREObject[0]);
        Fixture.startRequested(host, AdBuddizActivity.class);
        // Still one event: the successful show must not report a failure.
        assertEquals(1, statusEvents.size());
    }

    @Test
    public void unityBindingShowsAndSendsFailuresToItsListener() throws Exception {
        List<String> messages = new ArrayList<String>();
        UnityPlayer.currentActivity = host;
        // Records each message the binding sends to Unity as "object.method message".
        UnityPlayer.receiver = (object, method, message) -> messages.add(object + "." + method + " " + message);
        AdBuddizUnityBinding binding = new AdBuddizUnityBinding();
        binding.showAd("zone");
        binding.showToast("Hello Unity");
        waitFor(() -> messages.size() == 1);
        assertEquals("AdBuddizListener.failToLoadAd MISSING_PUBLISHER_KEY", messages.get(0));
        assertEquals("Hello Unity", ShadowToast.getTextOfLatestToast());

        AdBuddiz.setPublisherKey("KEY");
        binding.cacheAds();
        waitFor(() -> AdBuddiz.isReadyToShowAd(host));
        binding.showAd();
        Fixture.startRequested(host, AdBuddizActivity.class);
        // Runs posted main-thread tasks, so a late failure message would be counted before the
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals(1, messages.size());
    }
}
