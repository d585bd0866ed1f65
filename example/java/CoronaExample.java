/*
 * Runs example/main.lua through a CoronaActivity's runtime under Robolectric, against a local
 * AdServer on port 8642, and then acts on the activities that the script's SDK calls ask Android
 * to start. It closes the first AdBuddizActivity requested and takes the second one as the video.
 * It then advances the main looper past the video's registered length so that playback completes,
 * closes the video, and prints the latest toast's text.
 */
import static com.purplebrain.adbuddiz.sdk.Fixture.startRequested;
import static com.purplebrain.adbuddiz.sdk.Fixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.os.Looper;

import adserver.AdServer;

import com.ansca.corona.CoronaActivity;
import com.purplebrain.adbuddiz.sdk.AdBuddizActivity;
import com.purplebrain.adbuddiz.sdk.Fixture;

/**
 * A Corona app running example/main.lua on the runtime stand-in, under Robolectric. The code here
 * plays Android and the person: it starts the activities the SDK asks for, lets the video play to
 * its end and presses close.
 */
@RunWith(RobolectricTestRunner.class)
public class CoronaExample {

    @Test
    public void run() throws Exception {
        AdServer server = new AdServer(8642);
        // The shadow MediaPlayer can only prepare a data source it knows about, so the video's URL
        // is registered with a 10000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getUrl() + "video.mp4"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        CoronaActivity app = Robolectric.buildActivity(CoronaActivity.class).setup().get();
        app.getRuntime().run(new String(Files.readAllBytes(Paths.get("example/main.lua")), StandardCharsets.UTF_8),
                "main.lua");

        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Fixture.pressClose(startRequested(app, AdBuddizActivity.class));
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        AdBuddizActivity video = startRequested(app, AdBuddizActivity.class);
        // Idling 11 seconds carries the shadow player past its 10-second end, so the completion
        // callback runs before close is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Fixture.pressClose(video);
        System.out.println("Toast shown: " + ShadowToast.getTextOfLatestToast());
        server.stop();
    }
}
