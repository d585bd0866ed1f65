/*
 * Bridges the AdBuddiz ad SDK to a Corona Lua runtime in both directions. When Lua loads the
 * library, invoke registers a table of named Java functions, each forwarding to a static AdBuddiz
 * call; the activity-based ones return no values when no Corona activity exists. In the other
 * direction, onLoaded installs two SDK delegates. Each of their callbacks wraps the SDK event in a
 * CoronaRuntimeTask and queues it on a static dispatcher bound to the runtime's Lua state; when
 * the task runs, it raises a Runtime event through sendRuntimeEvent. Errors in both the queueing
 * and the task are caught and logged at verbose level instead of propagating into the SDK.
 */
package plugin.adbuddiz;

import android.util.Log;
import android.widget.Toast;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;
import com.purplebrain.adbuddiz.sdk.AdBuddizLogLevel;
import com.purplebrain.adbuddiz.sdk.AdBuddizRewardedVideoDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizRewardedVideoError;

import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the library's entry function (invoke) and as a runtime lifecycle listener, so a single
 * instance both builds the Lua API and wires the SDK callbacks.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

	private static final boolean SHOULD_LOG = false;
	/**
	 * Log tag shared by every verbose log call in the delegate callbacks, each paired with a
	 * message naming the callback and, for failures inside the queued task, a " Task" suffix.
	 */
	private static final String TAG_BINDING = "AdBuddizCoronaBinding";
	/**
	 * Static, so it is shared by all instances; it stays null until onLoaded runs, and every
	 * delegate callback sends through it.
	 */
	private static CoronaRuntimeTaskDispatcher dispatcher = null;

	/**
	 * Registering here is what makes onLoaded and onResumed fire; without it no delegates would be
	 * installed and ads would not be re-cached on resume.
	 */
	public LuaLoader() {
		CoronaEnvironment.addRuntimeListener(this);
	}

	@Override
	public int invoke(LuaState luaState) {

		// The twelve wrappers define the whole Lua API; each one's getName value becomes a key in
		// the registered table, so adding a function means adding it here too.
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] { new SetLogLevelWrapper(),
				new SetAndroidPublisherKeyWrapper(), new SetIOSPublisherKeyWrapper(), new SetTestModeActiveWrapper(),
				new CacheAdsWrapper(), new ShowAdWrapper(), new IsReadyToShowAdWrapper(), new FetchWrapper(),
				new ShowWrapper(), new IsReadyToShowWrapper(), new SetUserIdWrapper(), new ToastWrapper() };

		// The first Lua argument is taken as the library name and used as the name of the table
		// that register creates.
		String libName = luaState.toString(1);
		luaState.register(libName, luaFunctions);

		// Returns one value to Lua, which is the table that register leaves on the stack.
		return 1;
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) {

		// The dispatcher is tied to this runtime's Lua state, so tasks sent from SDK callback
		// threads run later against that state rather than on the caller's thread.
		dispatcher = new CoronaRuntimeTaskDispatcher(runtime.getLuaState());
		// Delegates are installed only after the dispatcher exists, because their callbacks call
		// dispatcher.send immediately.
		AdBuddiz.setDelegate(createDelegate());
		AdBuddiz.RewardedVideo.setDelegate(createRewardedVideoDelegate());
	}

	@Override
	public void onStarted(CoronaRuntime runtime) {
	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {
	}

	@Override
	public void onExiting(CoronaRuntime runtime) {
	}

	@Override
	public void onResumed(CoronaRuntime runtime) {

		// On each resume ads are cached again when an activity is available; with no activity the
		// call is skipped.
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if (activity != null) {
			AdBuddiz.cacheAds(activity);
		}
	}

	/**
	 * Creates an instance of the delegate to give to AdBuddiz.
	 */
	private AdBuddizDelegate createDelegate() {
		// The five callbacks share one pattern: build a task, send it, and log any Throwable; only
		// the value string and detail differ.
		return new AdBuddizDelegate() {
			@Override
			public void didShowAd() {
				// The outer try covers creating and queueing the task; the inner try covers the
				// later run on the runtime, since an exception there cannot reach this catch.
				try {
					CoronaRuntimeTask task = new CoronaRuntimeTask() {
						public void executeUsing(final CoronaRuntime runtime) {
							try {
								// Each event carries value, the callback name, and detail, empty
								// here; the two keys are added to the Lua event table next to its
								// name.
								Map<String, String> eventData = new HashMap<String, String>();
								eventData.put("value", "didShowAd");
								eventData.put("detail", "");
								sendRuntimeEvent(runtime.getLuaState(), "AdBuddizEvent", eventData);
							} catch (Throwable t) {
								Log.v(TAG_BINDING, "didShowAd Task", t);
							}
						}
					};
					dispatcher.send(task);
				} catch (Throwable t) {
					Log.v(TAG_BINDING, "didShowAd", t);
				}
			}

			@Override
			public void didHideAd() {
				try {
					CoronaRuntimeTask task = new CoronaRuntimeTask() {
						public void executeUsing(CoronaRuntime runtime) {
							try {
								Map<String, String> eventData = new HashMap<String, String>();
								eventData.put("value", "didHideAd");
								eventData.put("detail", "");
								sendRuntimeEvent(runtime.getLuaState(), "AdBuddizEvent", eventData);
							} catch (Throwable t) {
								Log.v(TAG_BINDING, "didHideAd Task", t);
							}
						}
					};
					dispatcher.send(task);
				} catch (Throwable t) {
					Log.v(TAG_BINDING, "didHideAd", t);
				}
			}

			@Override
			public void didFailToShowAd(final AdBuddizError error) {
				try {
					CoronaRuntimeTask task = new CoronaRuntimeTask() {
						public void executeUsing(CoronaRuntime runtime) {
							try {
								Map<String, String> eventData = new HashMap<String, String>();
								eventData.put("value", "didFailToShowAd");
								// The error is captured as final so the deferred task can read it;
								// detail becomes the enum constant's name.
								eventData.put("detail", error.name());
								sendRuntimeEvent(runtime.getLuaState(), "AdBuddizEvent", eventData);
							} catch (Throwable t) {
								Log.v(TAG_BINDING, "didFailToShowAd Task", t);
							}
						}
					};
					dispatcher.send(task);
				} catch (Throwable t) {
					Log.v(TAG_BINDING, "didFailToShowAd", t);
				}
			}

			@Override
			public void didClick() {
				try {
					CoronaRuntimeTask task = new CoronaRuntimeTask() {
						public void executeUsing(CoronaRuntime runtime) {
							try {
								Map<String, String> eventData = new HashMap<String, String>();
								eventData.put("value", "didClick");
								eventData.put("detail", "");
								sendRuntimeEvent(runtime.getLuaState(), "AdBuddizEvent", eventData);
							} catch (Throwable t) {
								Log.v(TAG_BINDING, "didClick Task", t);
							}
						}
					};
					dispatcher.send(task);
				} catch (Throwable t) {
					Log.v(TAG_BINDING, "didClick", t);
				}
			}

			@Override
			public void didCacheAd() {
				try {
					CoronaRuntimeTask task = new CoronaRuntimeTask() {
						public void executeUsing(CoronaRuntime runtime) {
							try {
								Map<String, String> eventData = new HashMap<String, String>();
								eventData.put("value", "didCacheAd");
								eventData.put("detail", "");
								sendRuntimeEvent(runtime.getLuaState(), "AdBuddizEvent", eventData);
							} catch (Throwable t) {
								Log.v(TAG_BINDING, "didCacheAd Task", t);
							}
						}
					};
					dispatcher.send(task);
				} catch (Throwable t) {
					Log.v(TAG_BINDING, "didCacheAd", t);
				}
			}
		};
	}

	/**
	 * Creates an instance of the delegate to give to AdBuddiz.
	 */
	private AdBuddizRewardedVideoDelegate createRewardedVideoDelegate() {
		// Mirrors createDelegate, but every event is dispatched under the name
		// AdBuddizRewardedVideoEvent so Lua can listen for video events separately.
		return new AdBuddizRewardedVideoDelegate() {
			@Override
			public void didFetch() {
				try {
					CoronaRuntimeTask task = new CoronaRuntimeTask() {
						public void executeUsing(final CoronaRuntime runtime) {
							try {
								Map<String, String> eventData = new HashMap<String, String>();
								eventData.put("value", "didFetch");
								eventData.put("detail", "");
								sendRuntimeEvent(runtime.getLuaState(), "AdBuddizRewardedVideoEvent", eventData);
							} catch (Throwable t) {
								Log.v(TAG_BINDING, "didFetch Task", t);
							}
						}
					};
					dispatcher.send(task);
				} catch (Throwable t) {
					Log.v(TAG_BINDING, "didFetch", t);
				}
			}

			@Override
			public void didFail(final AdBuddizRewardedVideoError error) {
				try {
					CoronaRuntimeTask task = new CoronaRuntimeTask() {
						public void executeUsing(CoronaRuntime runtime) {
							try {
								Map<String, String> eventData = new HashMap<String, String>();
								eventData.put("value", "didFail");
								// As with didFailToShowAd, the failure's enum name goes into
								// detail while value stays the callback name.
								eventData.put("detail", error.name());
								sendRuntimeEvent(runtime.getLuaState(), "AdBuddizRewardedVideoEvent", eventData);
							} catch (Throwable t) {
								Log.v(TAG_BINDING, "didFail Task", t);
							}
						}
					};
					dispatcher.send(task);
				} catch (Throwable t) {
					Log.v(TAG_BINDING, "didFail", t);
				}
			}

			@Override
			public void didComplete() {
				try {
					CoronaRuntimeTask task = new CoronaRuntimeTask() {
						public void executeUsing(CoronaRuntime runtime) {
							try {
								Map<String, String> eventData = new HashMap<String, String>();
								eventData.put("value", "didComplete");
								eventData.put("detail", "");
								sendRuntimeEvent(runtime.getLuaState(), "AdBuddizRewardedVideoEvent", eventData);
							} catch (Throwable t) {
								Log.v(TAG_BINDING, "didComplete Task", t);
							}
						}
					};
					dispatcher.send(task);
				} catch (Throwable t) {
					Log.v(TAG_BINDING, "didComplete", t);
				}
			}

			@Override
			public void didNotComplete() {
				try {
					CoronaRuntimeTask task = new CoronaRuntimeTask() {
						public void executeUsing(CoronaRuntime runtime) {
							try {
								Map<String, String> eventData = new HashMap<String, String>();
								eventData.put("value", "didNotComplete");
								eventData.put("detail", "");
								sendRuntimeEvent(runtime.getLuaState(), "AdBuddizRewardedVideoEvent", eventData);
							} catch (Throwable t) {
								Log.v(TAG_BINDING, "didNotComplete Task", t);
							}
						}
					};
					dispatcher.send(task);
				} catch (Throwable t) {
					Log.v(TAG_BINDING, "didNotComplete", t);
				}
			}
		};
	}

	/**
	 * Send event directly to Lua
	 * 
	 * @param infoType name of the dispatched event.
	 * @param params extra properties set on the dispatched event.
	 */
	public static void sendRuntimeEvent(LuaState luaState, String infoType, Map<String, String> params) {

		// Stack after this and the next line: Runtime, then Runtime.dispatchEvent on top.
		luaState.getGlobal("Runtime");
		luaState.getField(-1, "dispatchEvent");
		// A second copy of Runtime is pushed as the first argument, since the method-style call
		// needs Runtime as self.
		luaState.pushValue(-2); // Dispatch Target. Must be "Runtime"
		luaState.newTable(); // The dispatched event
		// The index is saved because each following push moves the event table off the top, so
		// relative index -1 would no longer point at it.
		int eventObjIndex = luaState.getTop();
		luaState.pushString(infoType); // value of "name" property
		// setField pops the pushed string and stores it in the table; for example, a failed show
		// produces {name="AdBuddizEvent", value="didFailToShowAd", detail=<error name>}.
		luaState.setField(eventObjIndex, "name");

		// With null params the event carries only its name.
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				luaState.pushString(param.getValue());
				luaState.setField(eventObjIndex, param.getKey());
			}
		}

		// Calls dispatchEvent with the two arguments, the self copy and the event table, and
		// discards any return values.
		luaState.call(2, 0);
	}

	private class ToastWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "toast";
		}

		@Override
		public int invoke(LuaState luaState) {
			// Without an activity nothing can host the toast, so it returns no values.
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				return 0;
			}
			String param = null;
			try {
				// If the first argument is missing or not usable as a string, checkString throws,
				// and the literal text nil is shown instead.
				param = luaState.checkString(1);
			} catch (Exception e) {
				param = "nil";
			}

			final String finalParam = param;
			// The toast is created on the UI thread through runOnUiThread, because this function
			// is invoked from Lua.
			activity.runOnUiThread(new Runnable() {
				@Override public void run() {
					Toast.makeText(activity, finalParam, Toast.LENGTH_SHORT).show();
				}
			});
			return 0;
		}
	}

	private class SetUserIdWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "RewardedVideo_setUserId";
		}

		@Override
		public int invoke(LuaState luaState) {
			String param = null;
			try {
				param = luaState.checkString(1);
			} catch (Exception e) {
				// A missing or non-string argument sets the user id to the literal unknown.
				param = "unknown"; // value by default
			}
			AdBuddiz.RewardedVideo.setUserId(param);
			return 0;
		}
	}

	private class IsReadyToShowWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "RewardedVideo_isReadyToShow";
		}

		@Override
		public int invoke(LuaState luaState) {
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				return 0;
			}
			// Pushes exactly one boolean; when no activity exists the early return pushes nothing,
			// so Lua receives nil.
			boolean response = AdBuddiz.RewardedVideo.isReadyToShow(activity);
			luaState.pushBoolean(response);
			return 1;
		}
	}

	private class ShowWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "RewardedVideo_show";
		}

		@Override
		public int invoke(LuaState luaState) {
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				return 0;
			}
			// Returns nothing to Lua; results arrive later as AdBuddizRewardedVideoEvent events.
			AdBuddiz.RewardedVideo.show(activity);
			return 0;
		}
	}

	private class FetchWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "RewardedVideo_fetch";
		}

		@Override
		public int invoke(LuaState luaState) {
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				return 0;
			}
			// Completion or failure of the fetch is reported asynchronously through didFetch or
			// didFail.
			AdBuddiz.RewardedVideo.fetch(activity);
			return 0;
		}
	}

	private class IsReadyToShowAdWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "isReadyToShowAd";
		}

		@Override
		public int invoke(LuaState luaState) {

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				return 0;
			}
			// The argument is optional; the empty catch leaves param null when it is absent, which
			// selects the overload without a string argument.
			String param = null;
			try {
				param = luaState.checkString(1);
			} catch (Exception e) {
			}

			boolean response;
			if (param == null) {
				response = AdBuddiz.isReadyToShowAd(activity);
			} else {
				// A string argument is passed on to the SDK's two-argument overload.
				response = AdBuddiz.isReadyToShowAd(activity, param);
			}

			luaState.pushBoolean(response);
			return 1;
		}
	}

	private class ShowAdWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showAd";
		}

		@Override
		public int invoke(LuaState luaState) {

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				return 0;
			}

			// Same optional-argument rule as isReadyToShowAd: no usable string means the
			// single-argument showAd is called.
			String param = null;
			try {
				param = luaState.checkString(1);
			} catch (Exception e) {
			}

			if (param == null) {
				AdBuddiz.showAd(activity);
			} else {
				AdBuddiz.showAd(activity, param);
			}
			return 0;
		}
	}

	private class CacheAdsWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "cacheAds";
		}

		@Override
		public int invoke(LuaState luaState) {

			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if (activity == null) {
				return 0;
			}

			// Outcome is reported later through didCacheAd on the AdBuddizEvent channel.
			AdBuddiz.cacheAds(activity);
			return 0;
		}
	}

	private class SetTestModeActiveWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setTestModeActive";
		}

		@Override
		public int invoke(LuaState luaState) {
			// Any Lua arguments are ignored.
			AdBuddiz.setTestModeActive();
			return 0;
		}
	}

	private class SetIOSPublisherKeyWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setIOSPublisherKey";
		}

		@Override
		public int invoke(LuaState luaState) {
			// Do nothing. Is only for iOS platform.
			return 0;
		}
	}

	private class SetAndroidPublisherKeyWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setAndroidPublisherKey";
		}

		@Override
		public int invoke(LuaState luaState) {
			String param = null;
			try {
				param = luaState.checkString(1);
			} catch (Exception e) {
				// A missing or non-string key falls back to the literal TEST_PUBLISHER_KEY.
				param = "TEST_PUBLISHER_KEY"; // value by default
			}

			AdBuddiz.setPublisherKey(param);
			return 0;
		}
	}

	private class SetLogLevelWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "setLogLevel";
		}

		@Override
		public int invoke(LuaState luaState) {
			String param = null;
			try {
				param = luaState.checkString(1);
			} catch (Exception e) {
				// With no usable argument the level becomes Info.
				param = "Info"; // value by default
			}

			// Matching is exact and case-sensitive; any other string, such as info, leaves the
			// current log level unchanged.
			if ("Info".equals(param)) {
				AdBuddiz.setLogLevel(AdBuddizLogLevel.Info);
			} else if ("Error".equals(param)) {
				AdBuddiz.setLogLevel(AdBuddizLogLevel.Error);
			} else if ("Silent".equals(param)) {
				AdBuddiz.setLogLevel(AdBuddizLogLevel.Silent);
			}
			return 0;
		}
	}

}
