/*
 * Checks a media player once a second and enables closing when playback stops advancing by more
 * than a configured threshold. Each tick compares the current position with the one saved on the
 * previous tick, and the first tick only saves a position.
 */
package com.purplebrain.adbuddiz.sdk.player.timer;

import android.media.MediaPlayer;
import android.os.CountDownTimer;

import com.purplebrain.adbuddiz.sdk.ad.AdConfig;
import com.purplebrain.adbuddiz.sdk.manager.ConfigManager;
import com.purplebrain.adbuddiz.sdk.util.Log;
import com.purplebrain.adbuddiz.sdk.video.VideoProgressListener;

public final class StuckPlayerDetector extends CountDownTimer {
    private VideoProgressListener listener;
    public Integer lastPosition;
    private Integer stalledMillis;
    private MediaPlayer player;
    private AdConfig config;

    public StuckPlayerDetector(VideoProgressListener listener, MediaPlayer player) {
        // Integer.MAX_VALUE ms is about 24.8 days, so the timer keeps ticking every 1000 ms for
        // the whole ad.
        super(Integer.MAX_VALUE, 1000);
        this.listener = listener;
        this.player = player;

        config = ConfigManager.getInstance().getConfig();
    }

    public final void onTick(long millisUntilFinished) {
        try {
            if (lastPosition != null)
                if (player.isPlaying()) {
                    // Progress short of the expected 1000 ms per tick. For example, last 5000 and
                    // current 6000 give 0, and a player stuck at 5000 gives 1000.
                    stalledMillis = lastPosition + 1000 - player.getCurrentPosition();
                    if (isStuck()) {
                        listener.setCloseEnabled(true);
                    }
                }

            // The position is saved even while paused, so after a resume the first check compares
            // against the paused position.
            lastPosition = player.getCurrentPosition();
        } catch (Throwable ex) {
            Log.logException("ABVASTStuckMediaPlayerDetector.onTick()", ex);
        }
    }

    public final void onFinish() {

    }

    public final boolean isStuck() {
        // Rechecks isPlaying so that a paused player is not reported, because stalledMillis keeps
        // its last value between ticks. With a threshold of 500, a stall value of 1000 counts as
        // stuck.
        return stalledMillis != null && player != null && player.isPlaying() && stalledMillis > config.stuckPlayerThresholdMillis;
    }



}
