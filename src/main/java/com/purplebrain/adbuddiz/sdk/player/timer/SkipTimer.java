/*
 * Runs a skip countdown for a video ad that follows the media player's position rather than the
 * timer's clock. create parses a duration and may return null instead of a timer. Each 250 ms tick
 * recomputes the time left from the player. enableSkip ends the countdown once and posts the
 * listener updates to the main looper.
 */
package com.purplebrain.adbuddiz.sdk.player.timer;

import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.purplebrain.adbuddiz.sdk.ad.AdConfig;
import com.purplebrain.adbuddiz.sdk.manager.ConfigManager;
import com.purplebrain.adbuddiz.sdk.model.ad.AdRequest;
import com.purplebrain.adbuddiz.sdk.util.Log;
import com.purplebrain.adbuddiz.sdk.util.Logger;
import com.purplebrain.adbuddiz.sdk.video.VideoProgressListener;

public final class SkipTimer extends CountDownTimer {
    private VideoProgressListener listener;
    private long duration;
    private MediaPlayer player;
    public SkipListener skipListener;
    /**
     * Set by the first enableSkip call, so that later calls from onTick, onFinish or outside code
     * do nothing.
     */
    private boolean skipped = false;
    /**
     * When true, enableSkip leaves the close control disabled. Only create sets it.
     */
    private boolean skipEnabled = false;

    private SkipTimer(VideoProgressListener listener, MediaPlayer player, long duration) {
        // Ticks every 250 ms. The timer's own span equals duration, so onFinish fires after that
        // much wall time even if playback lags behind.
        super(duration, 250);

        this.duration = duration;
        this.listener = listener;
        this.player = player;
        updateCountdown(this.duration);
        this.listener.setCloseEnabled(false);
    }

    public static SkipTimer create(AdRequest adRequest, VideoProgressListener listener,
                                   MediaPlayer player,
                                   long defaultDuration, int minimumDuration,
                                   String... durationString) {
        // Both branches return null when every duration string is null or the parsed value is
        // below minimumDuration. Only this branch can set skipEnabled.
        if (adRequest.useSkipBehavior) {
            AdConfig config = ConfigManager.getInstance().getConfig();
            Long duration = findDuration(defaultDuration, durationString);
            if (duration == null) {
                return null;
            }

            if (duration < minimumDuration) {
                return null;
            } else {
                SkipTimer skipTimer = new SkipTimer(listener, player, duration);
                // skipEnabled needs a duration of at least defaultDuration and a non-null
                // skipBehavior in the current config.
                if (duration >= defaultDuration) {
                    if (config.skipBehavior != null) {
                        skipTimer.skipEnabled = true;
                    }
                }

                return skipTimer;
            }
        } else {
            Long duration = findDuration(defaultDuration, durationString);
            if (duration == null) {
                return null;
            }
            if (duration < minimumDuration) {
                return null;
            } else {
                return new SkipTimer(listener, player, duration);
            }
        }
    }

    public static Long findDuration(long defaultDuration, String... durationString) {
        String s = null;
        // The last non-null argument wins, so for ("5", null, "10") the string "10" is parsed. If
        // all of them are null, the result is null.
        for (String aDurationString : durationString) {
            if (aDurationString != null) {
                s = aDurationString;
            }
        }

        Long duration = null;
        if (s != null) {
            duration = DurationParser.parse(s, defaultDuration).value;
        }

        return duration;
    }

    public final void onTick(long millisUntilFinished) {
        try {
            // Counts from the player's position, so pauses or buffering hold the countdown back.
            // For example, duration 5000 at position 3200 leaves 1800.
            long remaining = duration - player.getCurrentPosition();
            if (remaining <= 0) {
                enableSkip();
            } else {
                updateCountdown(remaining);
            }
        } catch (Throwable ex) {
            Log.logException("ABVASTSkippableLinearHelper.onTick()", ex);
        }

    }

    public final void onFinish() {
        enableSkip();
    }

    private void updateCountdown(long millis) {
        float seconds = millis / 1000.0F;
        // Rounds up so the display never shows a lower number early: 1800 ms becomes 1.8 and shows
        // 2.
        listener.setSkipCountdown((int) Math.ceil(seconds));
    }

    public final synchronized void enableSkip() {

        if (skipped) {
            return;
        }
        skipped = true;

        cancel();

        // Posting keeps the listener calls on the main thread, whichever thread calls this public
        // synchronized method.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public final void run() {
                try {
                    if (!skipEnabled) {
                        listener.setCloseEnabled(true);
                    }

                    listener.setSkipCountdown(null);

                    if (skipListener != null) {
                        skipListener.onSkipEnabled();
                    }
                } catch (Throwable ex) {
                    Logger.report("ABVideoSkipTimer.onSkipEnabled", null, ex);
                    Log.log("ABVideoSkipTimer.onSkipEnabled()");
                }
            }
        });
    }

    public interface SkipListener {
        void onSkipEnabled();
    }
}
