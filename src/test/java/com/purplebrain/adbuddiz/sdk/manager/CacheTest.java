/*
 * Tests the ad manager and config manager beneath the public API: caching, expiry, taking the next
 * ad, saving ads to files, config readiness, and how failures reach the delegate and the log. Each
 * test starts from Fixture.start(), so no key is set unless the test sets one. rtbAd builds an Ad
 * from the same short JSON keys the server uses, with a chosen source, creation time and expiry
 * delay. The class sits in the manager package and sets AdManager fields such as enabled, blocked
 * and nextAdToShow directly.
 */
package com.purplebrain.adbuddiz.sdk.manager;

import static com.purplebrain.adbuddiz.sdk.Fixture.events;
import static com.purplebrain.adbuddiz.sdk.Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizLogLevel;
import com.purplebrain.adbuddiz.sdk.Fixture;
import com.purplebrain.adbuddiz.sdk.ad.AdConfig;
import com.purplebrain.adbuddiz.sdk.ad.model.Ad;
import com.purplebrain.adbuddiz.sdk.exception.AdBlockedException;
import com.purplebrain.adbuddiz.sdk.exception.AdNotInitializedException;
import com.purplebrain.adbuddiz.sdk.exception.ConfigException;
import com.purplebrain.adbuddiz.sdk.exception.NoAdAvailableException;
import com.purplebrain.adbuddiz.sdk.util.FileStorage;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Fixture.start();
    }

    /**
     * ct is the creation time in ms and ce the delay in seconds, as the expiry test's numbers
     * show.
     */
    private static Ad rtbAd(String source, long timestamp, int delaySeconds) throws Exception {
        return Ad.fromJson(new JSONObject().put("at", "rtb").put("ct", timestamp).put("ce", delaySeconds)
                .put("id", "rtb-1").put("s", source).put("h", "<p>ad</p>"));
    }

    @Test
    public void cacheAdsFetchesConfigAdAndImageThenTheAdIsReady() throws Exception {
        AdBuddiz.setPublisherKey("KEY");
        // Nothing is ready before caching, even when a key is set.
        assertFalse(AdBuddiz.isReadyToShowAd(activity));
        AdBuddiz.cacheAds(activity);
        waitFor(() -> events.contains("didCacheAd"));

        assertTrue(AdBuddiz.isReadyToShowAd(activity));
        // Naming a placement, here level1, does not stop a cached ad from being ready.
        assertTrue(AdBuddiz.isReadyToShowAd(activity, "level1"));
        Ad ad = AdManager.getInstance().nextAdToShow;
        // The ad in memory must equal the one saved on disk, and AdLoader must report it as
        // stored.
        assertEquals(ad, AdManager.loadNextAdFromDisk(activity));
        assertTrue(AdLoader.isStored(ad));
        // The config request carries the key, the test-mode flag and the host's package name.
        assertTrue(Fixture.server.requests.contains("/config?key=KEY&test=false&app=" + activity.getPackageName()));

        // The image ad names a target package, which counts as installed only once the shadow
        // package manager has it. The RTB ad built here names no package, so it does not count.
        assertFalse(AdManager.isTargetAppInstalled(ad));
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(game);
        assertTrue(AdManager.isTargetAppInstalled(ad));
        assertFalse(AdManager.isTargetAppInstalled(rtbAd("LIVE", 0, 60)));
    }

    @Test
    public void adsExpireAfterTheirDelayOrWhenStampedInTheFuture() throws Exception {
        long now = System.currentTimeMillis();
        // With ce set to 60, a stamp 1 s old is fresh and one 61 s old has expired. A stamp 60 s
        // in the future also counts as expired, and so does null.
        assertFalse(AdManager.isExpired(rtbAd("LIVE", now - 1000, 60)));
        assertTrue(AdManager.isExpired(rtbAd("LIVE", now - 61000, 60)));
        assertTrue(AdManager.isExpired(rtbAd("LIVE", now + 60000, 60)));
        assertTrue(AdManager.isExpired(null));
    }

    @Test
    public void takeNextAdRefusesWhenNotEnabledBlockedOrFetchedInAnotherMode() throws Exception {
        // Caching without a key leaves the manager not enabled, so the first take throws.
        AdBuddiz.cacheAds(activity);
        AdManager manager = AdManager.getInstance();
        try {
            manager.takeNextAd();
            throw new AssertionError("not enabled");
        } catch (AdNotInitializedException expected) {
        }
        // The flags are set directly to reach each later check, and blocked is cleared again
        // before an ad is taken.
        manager.enabled = true;
        manager.blocked = true;
        try {
            manager.takeNextAd();
            throw new AssertionError("blocked");
        } catch (AdBlockedException expected) {
        }
        manager.blocked = false;
        manager.nextAdToShow = rtbAd("LIVE", System.currentTimeMillis(), 60);
        assertEquals(manager.nextAdToShow, manager.takeNextAd());
        // After the switch to test mode, taking an ad must fail with NoAdAvailableException while
        // the ad on hand is LIVE.
        AdBuddiz.setTestModeActive();
        try {
            manager.takeNextAd();
            throw new AssertionError("live ad in test mode");
        } catch (NoAdAvailableException expected) {
        }
    }

    @Test
    public void nextAndDismissedAdsAreSavedEncodedAndReadBackOnTheNextStart() throws Exception {
        AdBuddiz.cacheAds(activity);
        AdManager manager = AdManager.getInstance();
        Ad ad = rtbAd("LIVE", System.currentTimeMillis(), 60);
        manager.setNextAdToShow(ad);
        // Advancing moves the current ad into the dismissed slot on disk and empties the next
        // slot.
        manager.advanceNextAd();
        assertNull(AdManager.loadNextAdFromDisk(activity));
        assertEquals(ad, AdManager.loadLastDismissedAdFromDisk(activity));
        // The dismissed ad's file must not contain its id as plain text.
        assertFalse(FileStorage.read(activity, "ABZ_prev.abz").contains("rtb-1"));
        manager.setNextAdToShow(ad);

        // A second start() resets all statics, so only the copied ABZ_next.abz carries the ad
        // over. cacheAds must restore it into memory without any wait.
        Activity relaunched = Fixture.start();
        FileStorage.write(relaunched, "ABZ_next.abz", FileStorage.read(activity, "ABZ_next.abz"));
        AdBuddiz.setPublisherKey("KEY");
        AdBuddiz.cacheAds(relaunched);
        assertEquals(ad, AdManager.getInstance().nextAdToShow);
    }

    @Test
    public void configMustBeReadyAndItsArrivalRetriesTheLoad() throws Exception {
        ConfigManager config = ConfigManager.getInstance();
        try {
            // ensureReady checks the key first, throwing AdNotInitializedException, and then the
            // config, throwing ConfigException.
            config.ensureReady();
            throw new AssertionError("no key");
        } catch (AdNotInitializedException expected) {
        }
        AdBuddiz.setPublisherKey("KEY");
        try {
            config.ensureReady();
            throw new AssertionError("no config");
        } catch (ConfigException expected) {
        }
        // An array lets the lambda count. Two setConfig calls must run the retry callback once.
        int[] retries = {0};
        config.registerRetryCallback(() -> retries[0]++);
        config.setConfig(new AdConfig());
        config.setConfig(new AdConfig());
        config.ensureReady();
        assertEquals(1, retries[0]);
    }

    @Test
    public void showAdFailuresReachTheDelegateWithTheirError() throws Exception {
        // Each call fails for a different reason, in order: no key, nothing cached for placement
        // menu, a null activity and a blocked manager. The test waits because the delegate may get
        // them later.
        AdBuddiz.showAd(activity);
        AdBuddiz.setPublisherKey("KEY");
        AdBuddiz.showAd(activity, "menu");
        AdBuddiz.showAd((Activity) null);
        AdManager.getInstance().blocked = true;
        AdBuddiz.showAd(activity);
        assertFalse(AdBuddiz.isReadyToShowAd(activity));
        waitFor(() -> events.size() == 4);
        assertEquals("[didFailToShowAd MISSING_PUBLISHER_KEY, didFailToShowAd NO_MORE_AVAILABLE_CACHED_ADS, "
                + "didFailToShowAd ACTIVITY_PARAMETER_IS_NULL, didFailToShowAd PLACEMENT_BLOCKED]", events.toString());
        assertTrue(ShadowLog.getLogsForTag("AdBuddiz").stream()
                .anyMatch(log -> log.msg.contains("'menu'") && log.msg.contains("no ad is cached yet")));
    }

    @Test
    public void logLevelFiltersWhatTheSdkLogs() {
        for (AdBuddizLogLevel level : AdBuddizLogLevel.values()) {
            ShadowLog.clear();
            AdBuddiz.setLogLevel(level);
            AdBuddiz.isReadyToShowAd(activity);
            AdBuddiz.showAd(activity);
            // Counts the lines under the SDK's log tag for one isReadyToShowAd and one failing
            // showAd: 2 at Info, 1 at Error and 0 at any other level.
            assertEquals(level + " logs", level == AdBuddizLogLevel.Info ? 2 : level == AdBuddizLogLevel.Error ? 1 : 0,
                    ShadowLog.getLogsForTag("AdBuddiz").size());
        }
    }
}
