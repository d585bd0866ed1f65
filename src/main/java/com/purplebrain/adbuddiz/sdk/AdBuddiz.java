/*
 * Holds the SDK's static state and turns app calls into AdManager work and error reports.
 * cacheAds, onStart, isReadyToShowAd and showAd all pass through start, which keeps the activity,
 * finds the publisher key and enables the manager once. takeNextAd then asks the manager for an ad
 * and turns its exceptions into AdBuddizError values, which report logs and, for some calls, posts
 * to the delegate. RewardedVideo keeps its own delegate and one fetched AdRequest: fetch downloads
 * and parses the request on a new thread, show starts AdBuddizActivity, which takes the request,
 * and fail requests the VAST error URLs and maps VAST codes to rewarded-video errors.
 */
package com.purplebrain.adbuddiz.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.json.JSONException;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.purplebrain.adbuddiz.sdk.ad.AdConfig;
import com.purplebrain.adbuddiz.sdk.exception.AdBlockedException;
import com.purplebrain.adbuddiz.sdk.exception.AdNotInitializedException;
import com.purplebrain.adbuddiz.sdk.exception.NoAdAvailableException;
import com.purplebrain.adbuddiz.sdk.manager.AdManager;
import com.purplebrain.adbuddiz.sdk.manager.ConfigManager;
import com.purplebrain.adbuddiz.sdk.model.ABEventReportingContext;
import com.purplebrain.adbuddiz.sdk.model.ABEventReportingContext.ABSdkCall;
import com.purplebrain.adbuddiz.sdk.model.ad.AdRequest;
import com.purplebrain.adbuddiz.sdk.util.ErrorReporter;
import com.purplebrain.adbuddiz.sdk.util.Logger;
import com.purplebrain.adbuddiz.sdk.util.device.AdSettings;
import com.purplebrain.adbuddiz.sdk.vast.error.VastErrorCode;
import com.purplebrain.adbuddiz.sdk.vast.error.VastException;
import com.purplebrain.adbuddiz.sdk.vast.model.element.VastError;

/**
 * The SDK's entry point: settings, caching and showing ads, and the rewarded video.
 */
public final class AdBuddiz {
    /**
     * Placement name used by the isReadyToShowAd and showAd overloads that take none.
     */
    private static final String DEFAULT_PLACEMENT = "Default";
    /**
     * Shared object for the instance-method forms, which all act on the static state below.
     */
    private static final AdBuddiz instance = new AdBuddiz();
    /**
     * Set by every start call, so showAd() without an argument uses whichever activity last called
     * cacheAds, onStart, isReadyToShowAd or showAd.
     */
    private static Activity activity = null;
    /**
     * Starts as a delegate whose methods all do nothing, so report can post to it before the app
     * sets its own.
     */
    private static AdBuddizDelegate delegate = new AdBuddizDelegate() {
    };

    /** The form the AIR and Unity bindings call. */
    public static AdBuddiz getInstance() {
        return instance;
    }

    public static void setPublisherKey(String publisherKey) {
        // Takes effect on the next start call; once a key is set, start no longer reads the
        // manifest.
        AdSettings.publisherKey = publisherKey;
    }

    public static void setLogLevel(AdBuddizLogLevel level) {
        Logger.level = level;
    }

    public static void setTestModeActive() {
        AdSettings.testMode = true;
    }

    public static void setDelegate(AdBuddizDelegate adBuddizDelegate) {
        delegate = adBuddizDelegate;
    }

    public static AdBuddizDelegate getDelegate() {
        return delegate;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void cacheAds(Activity activity) {
        start(activity);
    }

    /** Keeps the activity for showAd() and caches ads, like cacheAds. */
    public void onStart(Activity activity) {
        start(activity);
    }

    public static boolean isReadyToShowAd(Activity activity) {
        return isReadyToShowAd(activity, DEFAULT_PLACEMENT);
    }

    public static boolean isReadyToShowAd(Activity activity, String placement) {
        // Runs the same start and manager checks as showAd, but never starts the activity; any
        // error is reported under IS_READY_TO_SHOW_AD.
        AdBuddizError error = takeNextAd(activity, false);
        if (error != null) {
            report(new ABEventReportingContext(ABSdkCall.IS_READY_TO_SHOW_AD, placement), error);
        }
        return error == null;
    }

    public static void showAd(Activity activity) {
        showAd(activity, DEFAULT_PLACEMENT);
    }

    public static void showAd(Activity activity, String placement) {
        AdBuddizError error = takeNextAd(activity, true);
        if (error != null) {
            report(new ABEventReportingContext(ABSdkCall.SHOW_AD, placement), error);
        }
    }

    /** Shows an ad on the activity kept by onStart. */
    public void showAd() {
        // If onStart was never called, activity is still null and the call reports
        // ACTIVITY_PARAMETER_IS_NULL.
        showAd(activity);
    }

    public void showAd(String placement) {
        showAd(activity, placement);
    }

    /**
     * Keeps the activity. Without a key set in code, takes it from the app's manifest meta-data
     * ADBUDDIZ_PUBLISHER_KEY. The first use with a publisher key loads the saved ads, enables the
     * manager and fetches the config; then an ad is asked for unless an unexpired one is cached.
     */
    private static void start(Activity activity) {
        // The activity is kept before the key checks, so even a call that finds no key updates it.
        AdBuddiz.activity = activity;
        AdManager manager = AdManager.getInstance();
        if (AdSettings.publisherKey == null) {
            try {
                // A NameNotFoundException is reported and start carries on with the key still
                // null.
                Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    AdSettings.publisherKey = metaData.getString("ADBUDDIZ_PUBLISHER_KEY");
                }
            } catch (NameNotFoundException e) {
                ErrorReporter.report("ABAdBuddiz.start() Exception :", e);
            }
        }
        // Enabling happens at most once: with no key, nothing is loaded or enabled, and each later
        // call tries again. After enabling, the saved ads are never reread from disk.
        if (!manager.enabled && AdSettings.publisherKey != null) {
            try {
                // If the saved next ad fails to parse, the last dismissed ad is not loaded either,
                // but the manager is still enabled and the config fetched.
                manager.nextAdToShow = AdManager.loadNextAdFromDisk(activity);
                manager.lastDismissedAd = AdManager.loadLastDismissedAdFromDisk(activity);
            } catch (JSONException e) {
                ErrorReporter.report("ABAdBuddiz.start() Exception :", e);
            }
            manager.enabled = true;
            AdManager.fetchAdConfig(activity);
        }
        // This check runs on every start, with or without a key, so an expired or missing cached
        // ad triggers a new load each time.
        if (AdManager.isExpired(manager.nextAdToShow)) {
            manager.loadAd();
        }
    }

    /**
     * Returns null when a valid ad is cached (and, with show, its activity started), else the
     * error that keeps it from being shown.
     */
    private static AdBuddizError takeNextAd(Activity activity, boolean show) {
        // Checked before start, which reads the activity's package manager.
        if (activity == null) {
            return AdBuddizError.ACTIVITY_PARAMETER_IS_NULL;
        }
        try {
            // start runs first, so the key, the saved ads and the enabled flag are in place before
            // the manager is asked.
            start(activity);
            AdManager.getInstance().takeNextAd();
            if (show) {
                // The activity is started only after the manager call returns without throwing.
                activity.startActivity(new Intent(activity, AdBuddizActivity.class));
            }
            return null;
        } catch (AdNotInitializedException e) {
            // The same exception means two things, told apart by the key: with no key,
            // MISSING_PUBLISHER_KEY; with a key, CONFIG_NOT_READY.
            return AdSettings.publisherKey == null ? AdBuddizError.MISSING_PUBLISHER_KEY
                    : AdBuddizError.CONFIG_NOT_READY;
        } catch (AdBlockedException e) {
            return AdBuddizError.PLACEMENT_BLOCKED;
        } catch (NoAdAvailableException e) {
            return AdBuddizError.NO_MORE_AVAILABLE_CACHED_ADS;
        } catch (Throwable t) {
            ErrorReporter.report("ABAdBuddiz.takeNextAd() Exception :", t);
            return AdBuddizError.UNKNOWN_EXCEPTION_RAISED;
        }
    }

    /**
     * Logs the error with its reason and the placement; a failed showAd also reaches the delegate.
     */
    static void report(ABEventReportingContext context, final AdBuddizError error) {
        String reason;
        // SwitchMapHolder gives the error's case number; any number without a case here gets the
        // unexpected-exception reason.
        switch (SwitchMapHolder.errorOrdinalMap[error.ordinal()]) {
            case 1: reason = "this Android version is not supported"; break;
            case 2: reason = "the activity given is null"; break;
            case 3: reason = "the INTERNET permission is missing from the manifest"; break;
            case 4: reason = "no publisher key is set, call setPublisherKey first"; break;
            case 5: reason = "AdBuddizActivity is missing from the manifest"; break;
            case 6: reason = "the configuration has not arrived from the ad server yet"; break;
            case 7: reason = "the configuration has expired"; break;
            case 8: reason = "the publisher key is not valid"; break;
            case 9: reason = "the publisher key is for another platform"; break;
            case 10: reason = "the ad server blocks this placement"; break;
            case 11: reason = "no network is available"; break;
            case 12: reason = "the ad server answered forbidden"; break;
            case 13: reason = "no ad is cached yet"; break;
            case 14: reason = "the ad server has no more ads"; break;
            case 15: reason = "showAd was called too soon after the last one"; break;
            case 16: reason = "an ad is already on screen"; break;
            default: reason = "an unexpected exception was raised"; break;
        }
        // For placement "GameOver", the message is the call, then " failed for placement
        // 'GameOver': ", then the error and its reason.
        String message = context.call + " failed for placement '" + context.placement + "': " + error
                + ", " + reason;
        switch (SwitchMapHolder.sdkCallOrdinalMap[context.call.ordinal()]) {
            case 2:
                Logger.report(message, null, null);
                // The lambda reads the delegate field when it runs on the main looper, so a
                // delegate set between the post and the run receives the error.
                new Handler(Looper.getMainLooper()).post(() -> delegate.didFailToShowAd(error));
                break;
            default:
                Logger.log(message, null, null);
                break;
        }
    }

    /**
     * The rewarded video: a VAST video fetched from the ad server, shown in AdBuddizActivity.
     */
    public static final class RewardedVideo {
        /**
         * Null until setDelegate is called; post drops every event while it is null.
         */
        static AdBuddizRewardedVideoDelegate delegate = null;
        /** The fetched video waiting to be shown. */
        static AdRequest request = null;

        public static void setDelegate(AdBuddizRewardedVideoDelegate rewardedVideoDelegate) {
            delegate = rewardedVideoDelegate;
        }

        /** Sent with the next fetch. */
        public static void setUserId(String userId) {
            AdSettings.userId = userId;
        }

        /**
         * Even the missing-key failure goes through post, so didFail arrives later on the main
         * looper, never during this call.
         */
        public static void fetch(Activity activity) {
            if (AdSettings.publisherKey == null) {
                post(d -> d.didFail(AdBuddizRewardedVideoError.MISSING_PUBLISHER_KEY));
                return;
            }
            new Thread(() -> {
                try {
                    // request is set on the worker thread before didFetch is posted; a second
                    // fetch replaces an unshown video.
                    request = AdRequest.parse(new String(get(AdSettings.url("vast")), StandardCharsets.UTF_8));
                    post(AdBuddizRewardedVideoDelegate::didFetch);
                } catch (IOException e) {
                    // A network or read failure becomes UNDEFINED_ERROR, which fail's switch turns
                    // into NETWORK_ERROR through its default case.
                    fail(new VastException(VastErrorCode.UNDEFINED_ERROR, e));
                } catch (VastException e) {
                    fail(e);
                }
            }).start();
        }

        public static boolean isReadyToShow(Activity activity) {
            // The activity is not used; this is true from a successful fetch until
            // AdBuddizActivity takes the request in onCreate.
            return request != null;
        }

        public static void show(Activity activity) {
            if (request == null) {
                post(d -> d.didFail(AdBuddizRewardedVideoError.NO_FETCHED_VIDEO_AD_READY));
                return;
            }
            // The started activity takes the request and clears it, so each fetched video is shown
            // at most once.
            activity.startActivity(new Intent(activity, AdBuddizActivity.class)
                    .putExtra(AdBuddizActivity.EXTRA_VIDEO, true));
        }

        /** Calls the delegate, when one is set, on the main looper. */
        static void post(final Consumer<AdBuddizRewardedVideoDelegate> call) {
            // The delegate is checked when the runnable runs, not when it is posted.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (delegate != null) {
                    call.accept(delegate);
                }
            });
        }

        /**
         * Requests the exception's VAST error URLs with its code, then tells the delegate.
         */
        static void fail(final VastException e) {
            // The failure is logged first; the error URL requests run on their own thread, so the
            // delegate is not held up by them.
            Logger.report("ABRewardedVideo failed", null, e);
            new Thread(() -> {
                for (VastError error : e.errors) {
                    try {
                        get(error.urlFor(e.code));
                    } catch (IOException ex) {
                        ErrorReporter.report("ABRewardedVideo error request", ex);
                    }
                }
            }).start();
            final AdBuddizRewardedVideoError error;
            // Only three VAST codes have their own errors; every other code, UNDEFINED_ERROR
            // included, becomes NETWORK_ERROR.
            switch (e.code) {
                case NO_ADS: error = AdBuddizRewardedVideoError.NO_MORE_AVAILABLE_ADS; break;
                case XML_PARSING_ERROR: error = AdBuddizRewardedVideoError.INVALID_VIDEO_AD; break;
                case MEDIA_FILE_DISPLAY_ERROR: error = AdBuddizRewardedVideoError.VIDEO_PLAYBACK_FAILED; break;
                default: error = AdBuddizRewardedVideoError.NETWORK_ERROR; break;
            }
            post(d -> d.didFail(error));
        }

        private static byte[] get(String url) throws IOException {
            // The timeouts come from the current config, 10000 ms each by AdConfig's defaults.
            AdConfig config = ConfigManager.getInstance().getConfig();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.connectTimeout);
            connection.setReadTimeout(config.readTimeout);
            // HttpURLConnection throws IOException here for a status of 400 or more, so callers
            // see such answers as network failures.
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            } finally {
                // The finally block disconnects on success and on failure alike.
                connection.disconnect();
            }
        }
    }
}
