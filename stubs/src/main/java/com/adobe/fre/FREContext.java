/*
 * Stand-in for Adobe AIR's FREContext (the AIR runtime is not rebuilt here). The runtime's part is
 * attach: the activity the extension runs in, and where its status events go.
 */
package com.adobe.fre;

import java.util.Map;
import java.util.function.BiConsumer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FREContext {
    private Activity activity;
    private BiConsumer<String, String> statusEvents;

    public void attach(Activity activity, BiConsumer<String, String> statusEvents) {
        this.activity = activity;
        this.statusEvents = statusEvents;
    }

    /**
     * Null until attach is called; in AIR the runtime supplies it.
     */
    public Activity getActivity() {
        return activity;
    }

    /** Hands the event to the runtime later, on the main looper. */
    public void dispatchStatusEventAsync(final String code, final String level) {
        new Handler(Looper.getMainLooper()).post(() -> statusEvents.accept(code, level));
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();
}
