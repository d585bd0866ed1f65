/*
 * Tests the rewarded-video flow end to end, and its timing helpers on their own. setUp sets a key
 * and a user id and registers media info for the server's video URL, so the shadow MediaPlayer can
 * prepare a 10-second clip. The end-to-end tests fetch, show, advance the main looper's clock and
 * check which delegate events arrive. The unit tests call DurationParser, SkipTimer,
 * StuckPlayerDetector and VastException directly and record the listener's calls in progress.
 */
package com.purplebrain.adbuddiz.sdk;

import static com.purplebrain.adbuddiz.sdk.Fixture.events;
import static com.purplebrain.adbuddiz.sdk.Fixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.purplebrain.adbuddiz.sdk.ad.AdConfig;
import com.purplebrain.adbuddiz.sdk.manager.ConfigManager;
import com.purplebrain.adbuddiz.sdk.model.ad.AdRequest;
import com.purplebrain.adbuddiz.sdk.player.timer.DurationParser;
import com.purplebrain.adbuddiz.sdk.player.timer.SkipTimer;
import com.purplebrain.adbuddiz.sdk.player.timer.StuckPlayerDetector;
import com.purplebrain.adbuddiz.sdk.vast.error.VastErrorCode;
import com.purplebrain.adbuddiz.sdk.vast.error.VastException;
import com.purplebrain.adbuddiz.sdk.video.VideoProgressListener;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    private Activity host;
    /**
     * Holds the listener calls in order: Booleans from setCloseEnabled, and Integers or null from
     * setSkipCountdown. Its toString therefore reads like [5, false, true, null].
     */
    private final List<Object> progress = new ArrayList<Object>();
    private final VideoProgressListener listener = new VideoProgressListener() {
        public void setCloseEnabled(boolean enabled) { progress.add(enabled); }
        public void setSkipCountdown(Integer seconds) { progress.add(seconds); }
    };

    @Before
    public void setUp() throws Exception {
        host = Fixture.start();
        AdBuddiz.setPublisherKey("KEY");
        AdBuddiz.RewardedVideo.setUserId("player-7");
        // Without media info for this exact URL the shadow player cannot prepare the file. The
        // 10000 ms duration matches the 00:00:10 VAST Duration the server sends.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Fixture.server.getUrl() + "video.mp4"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /**
     * Common opening of the video tests: it fetches, waits for didFetch, then checks that the
     * request carried the user id and that showing used up the ready video.
     */
    private AdBuddizActivity fetchAndShow() throws Exception {
        AdBuddiz.RewardedVideo.fetch(host);
        waitFor(() -> events.contains("didFetch"));
        // The first request the server saw in this test must end with the user id as its last
        // query parameter.
        assertTrue(Fixture.server.requests.get(0).endsWith("uid=player-7"));
        assertTrue(AdBuddiz.RewardedVideo.isReadyToShow(host));
        AdBuddiz.RewardedVideo.show(host);
        AdBuddizActivity video = Fixture.startRequested(host, AdBuddizActivity.class);
        // Once shown, the fetched video is spent, so it is not ready again without another fetch.
        assertFalse(AdBuddiz.RewardedVideo.isReadyToShow(host));
        return video;
    }

    private static TextView bottomText(Activity activity) {
        // Child 0 of the frame is the ad, and child 1 is the text beneath it, which shows the
        // countdown or the skip label.
        return (TextView) Fixture.frame(activity).getChildAt(1);
    }

    @Test
    public void videoPlayedToTheEndCompletes() throws Exception {
        AdBuddizActivity video = fetchAndShow();
        // The countdown starts at 5 because of the VAST skipoffset of 00:00:05.
        assertEquals("5", bottomText(video).getText().toString());
        // Advancing the looper clock by 11 s runs past the end of the 10 s clip, after which the
        // bottom text is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, bottomText(video).getVisibility());
        video.onClose();
        waitFor(() -> events.contains("didComplete"));
        // The exact list shows that the interstitial delegate gets no callbacks during a rewarded
        // video.
        assertEquals("[didFetch, didComplete]", events.toString());
    }

    @Test
    public void videoClosedAfterTheCountdownDoesNotComplete() throws Exception {
        // The bottom text is expected to show this same value once the countdown ends.
        ConfigManager.getInstance().getConfig().skipBehavior = "Skip";
        AdBuddizActivity video = fetchAndShow();
        // A tap on close during the countdown is ignored, so the activity keeps running.
        Fixture.pressClose(video);
        assertFalse(video.isFinishing());
        // Six seconds passes the 5 s skip offset but not the 10 s end, so the second tap closes an
        // unfinished video and yields didNotComplete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("Skip", bottomText(video).getText().toString());
        Fixture.pressClose(video);
        assertTrue(video.isFinishing());
        waitFor(() -> events.contains("didNotComplete"));
        assertEquals("[didFetch, didNotComplete]", events.toString());
    }

    @Test
    public void fetchWithoutAVideoFailsAndReportsTheVastError() throws Exception {
        // With no video, the server's VAST holds only its Error URL. The SDK must ping that URL
        // with code 303, which the last test shows is NO_ADS, then report NO_MORE_AVAILABLE_ADS.
        Fixture.server.videoAvailable = false;
        AdBuddiz.RewardedVideo.fetch(host);
        waitFor(() -> Fixture.server.requests.contains("/error?code=303"));
        waitFor(() -> events.contains("didFail NO_MORE_AVAILABLE_ADS"));
        // A show after a failed fetch has nothing to play, so it fails through the video delegate
        // instead of starting an activity.
        AdBuddiz.RewardedVideo.show(host);
        waitFor(() -> events.contains("didFail NO_FETCHED_VIDEO_AD_READY"));
    }

    @Test
    public void durationsParseAsVastTimeOrPercentOfTheVideo() {
        // 01:02:03.5 gives 3600000 + 120000 + 3000 + 500 = 3723500 ms. The second argument is the
        // base for percentages, so 25% of 10000 is 2500. Text that cannot be parsed gives a null
        // value, not an exception.
        assertEquals(Long.valueOf(3723500), DurationParser.parse("01:02:03.5", 0).value);
        assertEquals(Long.valueOf(2500), DurationParser.parse("25%", 10000).value);
        assertNull(DurationParser.parse("soon", 10000).value);
    }

    @Test
    public void skipTimerNeedsTheMinimumAndSkipsOnlyAtOrPastTheDefaultDuration() {
        AdRequest request = new AdRequest();
        request.useSkipBehavior = true;
        MediaPlayer player = new MediaPlayer();
        // Before any config is set, create returns null instead of a timer.
        assertNull(SkipTimer.create(request, listener, player, 10000, 6000, "00:00:05"));
        ConfigManager.getInstance().setConfig(new AdConfig());
        ConfigManager.getInstance().getConfig().skipBehavior = "Skip";

        // A 10 s video with a 5 s offset records countdown 5, close disabled, close enabled, then
        // the countdown cleared with null.
        SkipTimer.create(request, listener, player, 10000, 0, "00:00:05").enableSkip();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[5, false, true, null]", progress.toString());
        progress.clear();
        // With an offset of 12 s, longer than the 10 s video, the countdown shows 12 and is
        // cleared without close ever being enabled.
        SkipTimer.create(request, listener, player, 10000, 0, "00:00:12").enableSkip();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[12, false, null]", progress.toString());
    }

    @Test
    public void playerIsStuckWhenItsPositionDriftsPastTheThreshold() throws Exception {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(Fixture.server.getUrl() + "video.mp4");
        player.prepare();
        player.start();
        StuckPlayerDetector detector = new StuckPlayerDetector(listener, player);
        // The second tick follows a move from 0 to 1000 ms and is not stuck. The third comes with
        // no further setCurrentPosition and is stuck. Being stuck then enables close through the
        // listener, which records the single true.
        detector.onTick(0);
        shadowOf(player).setCurrentPosition(1000);
        detector.onTick(0);
        assertFalse(detector.isStuck());
        detector.onTick(0);
        assertTrue(detector.isStuck());
        assertEquals("[true]", progress.toString());
    }

    @Test
    public void vastExceptionMessagesCarryTheCode() {
        // The message is "VAST Error: " plus the numeric code, then ". " and the detail when one
        // is given.
        assertEquals("VAST Error: 303", new VastException(VastErrorCode.NO_ADS).getMessage());
        assertEquals("VAST Error: 100. bad", new VastException(VastErrorCode.XML_PARSING_ERROR, "bad").getMessage());
    }
}
