/*
 * Native function that shows its first argument as a short Android toast.
 */
package com.purplebrain.adbuddiz.sdk.extensions;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class AdBuddizSDKShowToastFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		try {
			final Activity activity = context.getActivity();
			// With no arguments, this access throws, the error is only logged, and no toast
			// appears.
			final String text = args[0].getAsString();
			// The toast is posted to the UI thread rather than shown on the calling thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Throwable t) {
			Log.e("ABZ", t.toString());
		}
		return null;
	}

}
