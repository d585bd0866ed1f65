/* Stand-in for Corona's CoronaEnvironment (Corona's host program is not rebuilt here). */
package com.ansca.corona;

public final class CoronaEnvironment {
    static CoronaActivity coronaActivity = null;

    /** The activity the Corona app runs in; null while there is none. */
    public static CoronaActivity getCoronaActivity() {
        return coronaActivity;
    }
}
