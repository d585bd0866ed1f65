package com.purplebrain.adbuddiz.sdk.extensions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;

public class AdBuddizSDKShowAdFunction implements FREFunction, AdBuddizDelegate {

	private FREContext context = null;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			// The context is stored so didFailToShowAd can dispatch events later; a later call
			// replaces it.
			this.context = context;
			AdBuddiz.getInstance().onStart(context.getActivity());
			// This object registers itself as delegate on every call.
			AdBuddiz.getInstance().setDelegate(this);
			// A first argument is read as the placement; with no arguments the default showAd is
			// used.
			if(args.length > 0) {
				String placement = args[0].getAsString();
				AdBuddiz.getInstance().showAd(placement);
			} else {
				AdBuddiz.getInstance().showAd();
			}
		} catch (Throwable t) {
			Log.e("ABZ", t.toString());
		}
		return null;
	}

	@Override
	public void didFailToShowAd(AdBuddizError cause) {
		// Forward the failure cause to the AIR side as a status event.
		try {
			// The event code is "FAIL_TO_LOAD_AD" and the level is the cause's text.
			context.dispatchStatusEventAsync("FAIL_TO_LOAD_AD", cause.toString());
		} catch (Throwable t) {
			Log.e("ABZ", t.toString());
		}
	}

}
