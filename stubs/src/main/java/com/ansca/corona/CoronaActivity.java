/*
 * Stand-in for Corona's CoronaActivity: the host's activity, owning the runtime, which it tells
 * when it comes back to the front.
 */
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

public class CoronaActivity extends Activity {
    private CoronaRuntime runtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.coronaActivity = this;
        runtime = new CoronaRuntime();
    }

    public CoronaRuntime getRuntime() {
        return runtime;
    }

    @Override
    protected void onResume() {
        super.onResume();
        runtime.resume();
    }
}
