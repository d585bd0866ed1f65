/*
 * Runs in one of two modes, chosen by the EXTRA_VIDEO flag in its intent. The cached-ad mode shows
 * AdManager's nextAdToShow: an RtbAd gets a WebView wired to an MraidController, and any other ad
 * is shown as an image. In this mode, show, click and hide are reported to AdBuddiz's delegate.
 * The video mode takes the rewarded video's AdRequest and plays its media URL in a MediaPlayer on
 * a SurfaceView, with close disabled until playback completes or a setCloseEnabled callback turns
 * it on. In this mode, events go to the rewarded-video delegate through
 * AdBuddiz.RewardedVideo.post. Both modes end in onClose, which ignores calls once the activity is
 * finishing.
 */
package com.purplebrain.adbuddiz.sdk;

import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.purplebrain.adbuddiz.sdk.ad.model.Ad;
import com.purplebrain.adbuddiz.sdk.ad.model.AdBuddizAd;
import com.purplebrain.adbuddiz.sdk.ad.model.RtbAd;
import com.purplebrain.adbuddiz.sdk.manager.AdLoader;
import com.purplebrain.adbuddiz.sdk.manager.AdManager;
import com.purplebrain.adbuddiz.sdk.manager.ConfigManager;
import com.purplebrain.adbuddiz.sdk.model.ad.AdRequest;
import com.purplebrain.adbuddiz.sdk.mraid.CommandHandler;
import com.purplebrain.adbuddiz.sdk.mraid.MraidBridge;
import com.purplebrain.adbuddiz.sdk.mraid.MraidController;
import com.purplebrain.adbuddiz.sdk.mraid.MraidEvent;
import com.purplebrain.adbuddiz.sdk.mraid.MraidWebViewClient;
import com.purplebrain.adbuddiz.sdk.mraid.PageListener;
import com.purplebrain.adbuddiz.sdk.mraid.ViewState;
import com.purplebrain.adbuddiz.sdk.player.timer.SkipTimer;
import com.purplebrain.adbuddiz.sdk.player.timer.StuckPlayerDetector;
import com.purplebrain.adbuddiz.sdk.util.device.DisplayUtils;
import com.purplebrain.adbuddiz.sdk.vast.error.VastErrorCode;
import com.purplebrain.adbuddiz.sdk.vast.error.VastException;
import com.purplebrain.adbuddiz.sdk.video.VideoProgressListener;
import com.purplebrain.adbuddiz.sdk.view.CloseButtonFrame;
import com.purplebrain.adbuddiz.sdk.view.OnCloseListener;

/**
 * Shows one ad full screen inside a CloseButtonFrame: the cached ad (an image, or an HTML page
 * driven through MRAID), or with EXTRA_VIDEO the fetched rewarded video.
 */
public final class AdBuddizActivity extends Activity implements OnCloseListener, VideoProgressListener,
        SkipTimer.SkipListener, CommandHandler, PageListener {
    /**
     * Intent extra key; when it is true, onCreate plays the fetched video instead of the cached
     * ad.
     */
    static final String EXTRA_VIDEO = "video";

    private CloseButtonFrame frame;
    /**
     * Set only for an RtbAd; onPageLoaded relies on it.
     */
    MraidController controller;
    /**
     * Null in cached-ad mode, which is how onClose tells the two modes apart.
     */
    private AdRequest video;
    private MediaPlayer player;
    /** Over the bottom of the video: the countdown, then the skip control. */
    private TextView bottomText;
    /**
     * Stays null when SkipTimer.create returns null, so cancelTimers checks it.
     */
    private SkipTimer skipTimer;
    private StuckPlayerDetector stuckPlayerDetector;
    /**
     * Set only by onVideoCompleted; it decides between didComplete and didNotComplete on close,
     * and hides the skip control after the end.
     */
    private boolean completed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        frame = new CloseButtonFrame(this);
        frame.setBackgroundColor(Color.BLACK);
        frame.setEnabledCloseIcon(icon("close_enabled.png"));
        frame.setDisabledCloseIcon(icon("close_disabled.png"));
        frame.setOnCloseListener(this);
        setContentView(frame);
        if (getIntent().getBooleanExtra(EXTRA_VIDEO, false)) {
            video = AdBuddiz.RewardedVideo.request;
            // Clearing the shared request makes RewardedVideo.isReadyToShow false and keeps the
            // same video from being shown twice.
            AdBuddiz.RewardedVideo.request = null;
            showVideo();
        } else {
            Ad ad = AdManager.getInstance().nextAdToShow;
            frame.addView(ad instanceof RtbAd ? createWebView((RtbAd) ad) : createImageView((AdBuddizAd) ad));
            // Called on the main thread during onCreate, right after the ad's view is added.
            AdBuddiz.getDelegate().didShowAd();
        }
    }

    private Drawable icon(String name) {
        // The icons are loaded as class resources next to this class and sized 60 by 30 dp.
        Drawable icon = new BitmapDrawable(getResources(), getClass().getResourceAsStream(name));
        icon.setBounds(0, 0, DisplayUtils.dpToPx(this, 60), DisplayUtils.dpToPx(this, 30));
        return icon;
    }

    private View createImageView(final AdBuddizAd ad) {
        ImageView image = new ImageView(this);
        // Decodes the local file that AdLoader keeps for the image URL.
        image.setImageBitmap(BitmapFactory.decodeFile(AdLoader.fileOf(ad.imageUrl).getPath()));
        image.setOnClickListener(v -> open(Uri.parse(ad.clickUrl)));
        return image;
    }

    private View createWebView(RtbAd ad) {
        WebView webView = new WebView(this);
        // The page fills the screen: the frame scales its child from its measured size.
        webView.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
        webView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels);
        // The controller gets the WebView, its bridge and this activity as both command handler
        // and page listener, so MRAID commands come back to close, open, playVideo and
        // setOrientationProperties.
        controller = new MraidController(ad);
        controller.webView = webView;
        controller.bridge = new MraidBridge(webView);
        controller.commandHandler = this;
        controller.pageListener = this;
        MraidController.configureWebView(webView);
        webView.setWebViewClient(new MraidWebViewClient(controller));
        // Loads a blank page; onPageLoaded, the PageListener callback, then sets DEFAULT state and
        // dispatches READY.
        webView.loadData("<html><body></body></html>", "text/html", "UTF-8");
        return webView;
    }

    private void showVideo() {
        SurfaceView surface = new SurfaceView(this);
        bottomText = new TextView(this);
        bottomText.setTextColor(Color.WHITE);
        // 0x99000000 is black at alpha 0x99, about 60 percent opaque.
        bottomText.setBackgroundColor(0x99000000);
        bottomText.setGravity(Gravity.CENTER);
        bottomText.setVisibility(View.GONE);
        frame.addView(surface);
        frame.addView(bottomText);
        // The frame's close control stays disabled until playback completes or a setCloseEnabled
        // callback enables it.
        frame.setCloseEnabled(false);
        player = new MediaPlayer();
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                // The player draws only after the surface exists, so the display is attached here
                // rather than when the player is created.
                player.setDisplay(holder);
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        player.setOnPreparedListener(mp -> onVideoPrepared());
        player.setOnCompletionListener(mp -> onVideoCompleted());
        // Returning true marks the error handled, so MediaPlayer does not also call the completion
        // listener and the video is not counted as complete.
        player.setOnErrorListener((mp, what, extra) -> {
            failVideo(new VastException(VastErrorCode.MEDIA_FILE_DISPLAY_ERROR, video.errors));
            return true;
        });
        try {
            player.setDataSource(video.mediaUrl);
            // Preparation finishes asynchronously in onVideoPrepared, which starts the timers and
            // playback.
            player.prepareAsync();
        } catch (IOException e) {
            failVideo(new VastException(VastErrorCode.MEDIA_FILE_DISPLAY_ERROR, video.errors));
        }
    }

    private void onVideoPrepared() {
        // The skip timer gets this activity to drive the countdown and the close control; a null
        // result means the video runs with no timer.
        skipTimer = SkipTimer.create(video, this, player, player.getDuration(), 0, video.duration, video.skipOffset);
        if (skipTimer != null) {
            skipTimer.skipListener = this;
            skipTimer.start();
        }
        stuckPlayerDetector = new StuckPlayerDetector(this, player);
        stuckPlayerDetector.start();
        player.start();
    }

    private void onVideoCompleted() {
        // completed is set before the UI changes, so a later onSkipEnabled or onClose sees the
        // video as finished.
        completed = true;
        cancelTimers();
        setSkipCountdown(null);
        setCloseEnabled(true);
        AdBuddiz.RewardedVideo.post(AdBuddizRewardedVideoDelegate::didComplete);
    }

    private void failVideo(VastException e) {
        AdBuddiz.RewardedVideo.fail(e);
        // finish makes isFinishing true, so a close after a failure sends no didNotComplete.
        finish();
    }

    private void cancelTimers() {
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        if (stuckPlayerDetector != null) {
            stuckPlayerDetector.cancel();
        }
    }

    /**
     * Ends the ad: a video closed or skipped before its end did not complete; a cached ad is
     * hidden and a new one requested.
     */
    @Override
    public void onClose() {
        // Once finish has run, further closes from the frame, the skip label or MRAID are ignored,
        // so the delegates are told only once.
        if (isFinishing()) {
            return;
        }
        if (video != null) {
            if (!completed) {
                AdBuddiz.RewardedVideo.post(AdBuddizRewardedVideoDelegate::didNotComplete);
            }
        } else {
            AdBuddiz.getDelegate().didHideAd();
            // After a cached ad closes, the manager is asked for fresh ads for the next showAd.
            AdManager.getInstance().refreshAds();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The timers, which watch the player, are stopped before the player is released.
        cancelTimers();
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void setCloseEnabled(boolean enabled) {
        frame.setCloseEnabled(enabled);
    }

    @Override
    public void setSkipCountdown(Integer seconds) {
        // null clears and hides the text; 5 shows "5".
        bottomText.setText(seconds == null ? "" : String.valueOf(seconds));
        bottomText.setVisibility(seconds == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSkipEnabled() {
        String skipBehavior = ConfigManager.getInstance().getConfig().skipBehavior;
        // With no skipBehavior label in the config, no skip control appears and the video runs
        // until close is enabled. After completion, the label is not shown.
        if (skipBehavior != null && !completed) {
            bottomText.setText(skipBehavior);
            bottomText.setVisibility(View.VISIBLE);
            // A tap on the label closes through onClose, which sends didNotComplete because
            // completed is still false.
            bottomText.setOnClickListener(v -> onClose());
        }
    }

    @Override
    public void close() {
        onClose();
    }

    @Override
    public void open(Uri uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        AdBuddiz.getDelegate().didClick();
    }

    @Override
    public void playVideo(Uri uri) {
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*"));
    }

    @Override
    public void setOrientationProperties(boolean allowOrientationChange, String forceOrientation) {
        // A forced orientation wins. Any other value, null included, falls to
        // allowOrientationChange: unspecified if true, locked if false.
        if ("portrait".equals(forceOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("landscape".equals(forceOrientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(allowOrientationChange ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    : ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    @Override
    public void onPageLoaded() {
        controller.setState(ViewState.DEFAULT);
        controller.bridge.dispatch(MraidEvent.READY, null);
    }

    @Override
    public void onResourceLoaded() {
    }
}
