/*
 * Extension entry point: each createContext call, whatever its type, returns a new context that
 * holds the native functions.
 */
package com.purplebrain.adbuddiz.sdk.extensions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AdBuddizSDKExtension implements FREExtension {

	@Override
	public FREContext createContext(String contextType) {
		return new AdBuddizSDKExtensionContext();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void initialize() {

	}

}
