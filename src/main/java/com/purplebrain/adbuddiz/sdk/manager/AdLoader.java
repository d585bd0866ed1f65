/*
 * Maps each item URL to a private file named from the URL's hash, so ads that share an item share
 * one file. load fetches the items in order and then calls loadCallback. The first IOException
 * instead deletes all of the ad's items, including those already fetched, and calls failCallback.
 * Both callbacks must be set before load.
 */
package com.purplebrain.adbuddiz.sdk.manager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.ad.AdConfig;
import com.purplebrain.adbuddiz.sdk.ad.model.Ad;

/**
 * Downloads an ad's items into the app's storage, and deletes them again.
 */
public final class AdLoader {
    public AdLoadCallback loadCallback = null;
    public AdFailCallback failCallback = null;

    public static File fileOf(String item) {
        return AdBuddiz.getActivity().getFileStreamPath("ABZ_item_" + Integer.toHexString(item.hashCode()));
    }

    /**
     * An ad with no items counts as stored.
     */
    public static boolean isStored(Ad ad) {
        for (String item : ad.getItems()) {
            if (!fileOf(item).exists()) {
                return false;
            }
        }
        return true;
    }

    public final void load(Ad ad) {
        try {
            for (String item : ad.getItems()) {
                download(item);
            }
            loadCallback.onAdLoaded(ad);
        } catch (IOException e) {
            delete(ad);
            failCallback.onAdFailed(ad, e);
        }
    }

    /**
     * Timeouts come from the current config. MODE_PRIVATE replaces any earlier file, and a failed
     * copy can leave a partial one, which load then deletes.
     */
    private void download(String item) throws IOException {
        AdConfig config = ConfigManager.getInstance().getConfig();
        HttpURLConnection connection = (HttpURLConnection) new URL(item).openConnection();
        connection.setConnectTimeout(config.connectTimeout);
        connection.setReadTimeout(config.readTimeout);
        try (InputStream in = connection.getInputStream();
             OutputStream out = AdBuddiz.getActivity().openFileOutput(fileOf(item).getName(), Context.MODE_PRIVATE)) {
            in.transferTo(out);
        } finally {
            connection.disconnect();
        }
    }

    public final void delete(Ad ad) {
        for (String item : ad.getItems()) {
            delete(item);
        }
    }

    /**
     * Deleting a file that does not exist does nothing; the result is ignored.
     */
    public final void delete(String item) {
        fileOf(item).delete();
    }
}
