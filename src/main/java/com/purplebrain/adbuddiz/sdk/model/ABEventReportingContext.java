package com.purplebrain.adbuddiz.sdk.model;

/**
 * The SDK call and the placement that an error is reported for.
 */
public final class ABEventReportingContext {
    /**
     * The public call that was running when the error happened.
     */
    public final ABSdkCall call;
    public final String placement;

    public ABEventReportingContext(ABSdkCall call, String placement) {
        this.call = call;
        this.placement = placement;
    }

    public enum ABSdkCall {
        IS_READY_TO_SHOW_AD, SHOW_AD
    }
}
