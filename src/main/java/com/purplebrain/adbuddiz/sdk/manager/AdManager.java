/*
 * Holds one shared manager that tracks the ad ready to be shown and the ad dismissed last, and
 * writes each to its own encoded file in app storage. takeNextAd hands out the ready ad when it is
 * fresh and passes its category's validator; otherwise it calls loadAd and throws. loadAd, under
 * lock, moves any ready ad into the dismissed slot through advanceNextAd, cancels the older
 * request and starts a new AdRequest. That request's finish callback clears currentRequest under
 * the same lock. The constructor connects the loader's load and fail callbacks to listeners bound
 * to this manager.
 */
package com.purplebrain.adbuddiz.sdk.manager;

import android.content.Context;
import android.view.OrientationEventListener;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.ad.AdConfig;
import com.purplebrain.adbuddiz.sdk.ad.AdSource;
import com.purplebrain.adbuddiz.sdk.ad.model.Ad;
import com.purplebrain.adbuddiz.sdk.ad.model.AdBuddizAd;
import com.purplebrain.adbuddiz.sdk.ad.model.AdType;
import com.purplebrain.adbuddiz.sdk.exception.AdBlockedException;
import com.purplebrain.adbuddiz.sdk.exception.AdNotInitializedException;
import com.purplebrain.adbuddiz.sdk.exception.ConfigException;
import com.purplebrain.adbuddiz.sdk.exception.LimitException;
import com.purplebrain.adbuddiz.sdk.exception.NoAdAvailableException;
import com.purplebrain.adbuddiz.sdk.request.AdRequest;
import com.purplebrain.adbuddiz.sdk.request.RequestCallback;
import com.purplebrain.adbuddiz.sdk.request.RequestStatusListener;
import com.purplebrain.adbuddiz.sdk.util.AdTimer;
import com.purplebrain.adbuddiz.sdk.util.Clock;
import com.purplebrain.adbuddiz.sdk.util.Codec;
import com.purplebrain.adbuddiz.sdk.util.ErrorReporter;
import com.purplebrain.adbuddiz.sdk.util.FileStorage;
import com.purplebrain.adbuddiz.sdk.util.device.AdSettings;
import com.purplebrain.adbuddiz.sdk.util.device.PackageHelper;
import com.purplebrain.adbuddiz.sdk.util.net.ConfigFetchTask;
import com.purplebrain.adbuddiz.sdk.util.net.ConfigRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps track of the next ad to show and the last dismissed one, persists both
 * on disk and starts new ad requests.
 */
public class AdManager {

    /**
     * takeNextAd refuses to hand out any ad while this is false.
     */
    public boolean enabled = false;
    public Ad lastDismissedAd = null;
    public Ad nextAdToShow = null;
    public OrientationEventListener orientationListener = null;
    /**
     * Guards currentRequest and is shared with RequestFinishedListener, so loadAd and the finish
     * callback never change the request at the same time.
     */
    Object lock = new Object();
    public AdLoader loader = null;
    AdRequest currentRequest = null;
    /**
     * While true, takeNextAd always throws AdBlockedException after calling loadAd, and loadAd
     * skips requests made within the minimum interval of the previous one.
     */
    boolean blocked = false;
    /**
     * Declared volatile so that the double-checked locking in getInstance gives other threads a
     * fully constructed manager.
     */
    private static volatile AdManager instance = null;

    /**
     * These field initializers run before the constructor body, so loadListener and failListener
     * already exist when the constructor hands them to the loader.
     */
    private RequestCallback requestCallback = new RequestFinishedListener(this);
    private RequestStatusListener requestStatusListener = new AdRequestListener(this);

    private RetryCallback retryListener = new RetryListener(this);

    private AdLoadCallback loadListener = new LoadListener(this);

    private AdFailCallback failListener = new FailListener(this);

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public AdManager() {
        loader = new AdLoader();
        loader.loadCallback = loadListener;
        loader.failCallback = failListener;
    }


    /**
     * Checks run in order: not enabled, then blocked, then a ready unexpired ad. A ready ad that
     * fails its validator throws NoAdAvailableException without starting a request. A returned ad
     * stays in nextAdToShow, so repeated calls return the same ad until advanceNextAd runs.
     */
    public final Ad takeNextAd() throws AdNotInitializedException, AdBlockedException, NoAdAvailableException {
        if (!enabled) {
            throw new AdNotInitializedException();
        }
        if (blocked) {
            loadAd();
            throw new AdBlockedException();
        }
        else if (nextAdToShow != null && !isExpired(nextAdToShow)) {
            Ad ad = nextAdToShow;
            AdSource source = AdSettings.getSource();
            if (!ad.getCategory().validator.isValid(ad, source)) {
                throw new NoAdAvailableException();
            }

            return ad;
        }
        else {
            loadAd();
            throw new NoAdAvailableException();
        }
    }

    /**
     * advanceNextAd already clears nextAdToShow, so the advance inside loadAd is skipped.
     */
    public final void refreshAds() {
        advanceNextAd();
        loadAd();
    }

    public final void advanceNextAd() {
        // The transition task runs only when a dismissed ad exists and differs from the current
        // next ad. It gets the fields' values before they are changed below.
        if (lastDismissedAd != null && !lastDismissedAd.equals(nextAdToShow)) {
            new Thread(new AdTransitionTask(loader, lastDismissedAd, nextAdToShow)).start();
        }

        // If nextAdToShow was null, the dismissed slot becomes null as well, and
        // setLastDismissedAd then deletes ABZ_prev.abz instead of writing it.
        lastDismissedAd = nextAdToShow;
        setNextAdToShow(null);
        setLastDismissedAd(lastDismissedAd);
    }

    /**
     * Example: with timestamp 1000 and delay 500, the ad is valid when now is 1200 or exactly
     * 1500, because the comparison is strict. It is expired when now is 1501, and also when now is
     * 900, since the stamp is in the future.
     */
    public static boolean isExpired(Ad ad) {
        if (ad == null) {
            return true;
        }
        // check timestamp from now
        long now = Clock.getInstance().getTime();
        if (ad.getTimestamp() > now) {
            return true;
        }

        // expired once the delay after its timestamp has passed
        if ((ad.getTimestamp() + ad.getDelayMillis()) < now) {
            return true;
        }

        return false;
    }


    /**
     * Timeouts come from the current config; the fetch runs on a new thread, and this method
     * returns at once.
     */
    public static void fetchAdConfig(Context context) {
        AdConfig adConfig = ConfigManager.getInstance().getConfig();
        ConfigRequest request =
                new ConfigRequest(context, adConfig.connectTimeout, adConfig.readTimeout);
        new Thread(new ConfigFetchTask(request)).start();
    }


    /**
     * Starts a new ad request unless one is still running, or the manager is
     * blocked and the last request is too recent.
     */
    public final void loadAd() {

        final AdTimer tracker = AdTimer.getInstance();

        // The throttle applies only while blocked and is checked before taking the lock. Example:
        // with an interval of 60000 ms and a last request 30000 ms ago, the method returns without
        // doing anything.
        if (blocked && tracker.lastRequestTime != null
                && System.currentTimeMillis() - tracker.lastRequestTime < AdTimer.getMinRequestInterval()) {
            return;
        }

        synchronized (lock) {
            // A running request with fewer than 4 attempts is left alone; at 4 or more it is
            // cancelled below and replaced.
            if (currentRequest != null && !currentRequest.isFinished() && currentRequest.attempts < 4) {
                return;
            }
            try {

                // Any of the exceptions caught below is thrown here before state changes, so a
                // failure leaves nextAdToShow and currentRequest as they were.
                ConfigManager.getInstance().ensureReady();

                // The ad still waiting to be shown is treated as used up and becomes the last
                // dismissed ad.
                if (nextAdToShow != null) {
                    advanceNextAd();
                }
                // Recorded before the request starts; the blocked throttle above measures from
                // this time.
                tracker.lastRequestTime = System.currentTimeMillis();

                if (currentRequest != null) {
                    currentRequest.cancel();
                }

                AdRequest newRequest = new AdRequest();
                // The listener and callback are attached before start() so they are in place when
                // the request begins.
                newRequest.statusListener = requestStatusListener;
                newRequest.setCallback(requestCallback);
                newRequest.start();
                currentRequest = newRequest;

            } catch (AdNotInitializedException e) {
                // use a callback to retry when config becomes available.
                ConfigManager.getInstance().registerRetryCallback(retryListener);
            } catch (ConfigException e) {
                // use a callback to retry when config becomes available.
                ConfigManager.getInstance().registerRetryCallback(retryListener);
            } catch (LimitException e) {
                // do nothing
            }
        }
    }

    /**
     * If JSON encoding fails, both the field and ABZ_next.abz are cleared, so memory and disk stay
     * in agreement.
     */
    public final void setNextAdToShow(Ad ad) {
        try {
            nextAdToShow = ad;
            if (ad != null) {
                saveNextAdToDisk(AdBuddiz.getActivity(), ad);
            } else {
                AdBuddiz.getActivity().deleteFile("ABZ_next.abz");
            }
        } catch (JSONException e) {
            nextAdToShow = null;
            AdBuddiz.getActivity().deleteFile("ABZ_next.abz");
            ErrorReporter.report("ABAdManager.setNextAdToShowAndSaveOnDisk() Exception :", e);
        }
    }

    /**
     * Follows the same pattern as setNextAdToShow for ABZ_prev.abz, encoding the file inline.
     */
    public final void setLastDismissedAd(Ad ad) {
        try {
            lastDismissedAd = ad;
            if (ad != null) {
                FileStorage.write(AdBuddiz.getActivity(), "ABZ_prev.abz",
                        Codec.encode(ad.toJson().toString()));
            } else {
                AdBuddiz.getActivity().deleteFile("ABZ_prev.abz");
            }
        } catch (JSONException e) {
            lastDismissedAd = null;
            AdBuddiz.getActivity().deleteFile("ABZ_prev.abz");
            ErrorReporter.report("ABAdManager.setLastDismissedAdAndSaveOnDisk() Exception :", e);
        }
    }

    /**
     * Returns null when the file is absent; otherwise a JSONException from malformed content
     * passes to the caller.
     */
    public static Ad loadNextAdFromDisk(Context context) throws JSONException {
        String read = FileStorage.read(context, "ABZ_next.abz");
        if (read == null) {
            return null;
        }
        String decoded = Codec.decode(read);
        return Ad.fromJson(new JSONObject(decoded));
    }

    public static Ad loadLastDismissedAdFromDisk(Context context) throws JSONException {
        String read = FileStorage.read(context, "ABZ_prev.abz");
        if (read == null) {
            return null;
        }
        String decoded = Codec.decode(read);
        return Ad.fromJson(new JSONObject(decoded));
    }

    /**
     * Uses the same Codec encoding as setLastDismissedAd, so both files are read back the same
     * way.
     */
    static void saveNextAdToDisk(Context context, Ad ad) throws JSONException {
        FileStorage.write(context, "ABZ_next.abz",
                Codec.encode(ad.toJson().toString()));
    }

    static boolean isTargetAppInstalled(Ad ad) {
        // Only ADBUDDIZ ads have a target package; ads of other types always count as not
        // installed.
        if (ad.getType() != AdType.ADBUDDIZ) {
            return false;
        }
        // The cast relies on the type check above.
        String targetPackage = ((AdBuddizAd) ad).targetPackage;
        return PackageHelper.isAppInstalled(AdBuddiz.getActivity(), targetPackage);
    }


}
