/*
 * AIR context that exposes the native functions to ActionScript under the names cacheAds, showAd
 * and showToast.
 */
package com.purplebrain.adbuddiz.sdk.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class AdBuddizSDKExtensionContext extends FREContext {

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// Each call builds a new map with new function instances; the keys are the names the
		// ActionScript side calls the functions by.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("cacheAds", new AdBuddizSDKCacheAdsFunction());
		functionMap.put("showAd", new AdBuddizSDKShowAdFunction());
		functionMap.put("showToast", new AdBuddizSDKShowToastFunction());
		return functionMap;
	}

}
