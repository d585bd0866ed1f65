/* Stand-in for Corona's CoronaEnvironment (Corona's host program is not rebuilt here). */
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

public final class CoronaEnvironment {
    static CoronaActivity coronaActivity = null;
    static final List<CoronaRuntimeListener> runtimeListeners = new ArrayList<CoronaRuntimeListener>();

    /** The activity the Corona app runs in; null while there is none. */
    public static CoronaActivity getCoronaActivity() {
        return coronaActivity;
    }

    /** The listener is told of every runtime's load, start and resume from now on. */
    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        runtimeListeners.add(listener);
    }
}
