/* Stand-in for Corona's CoronaRuntimeTask (Corona's host program is not rebuilt here). */
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
