/*
 * Native function that has the AdBuddiz singleton cache ads for the AIR context's activity.
 */
package com.purplebrain.adbuddiz.sdk.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

public class AdBuddizSDKCacheAdsFunction implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        try {
            AdBuddiz.getInstance().cacheAds(context.getActivity());
        } catch (Throwable t) {
            Log.e("ABZ", t.toString());
        }
        return null;
    }
}
