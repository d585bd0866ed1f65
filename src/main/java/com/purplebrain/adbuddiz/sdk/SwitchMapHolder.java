/*
 * Builds two lookup tables that turn enum ordinals into small positive case numbers. Both tables
 * are filled once, in the static initializer, when the class is first used. A constant that is
 * absent from the enum at run time raises NoSuchFieldError, which is swallowed, so its slot stays
 * 0 and the remaining entries are still filled.
 */
package com.purplebrain.adbuddiz.sdk;

import com.purplebrain.adbuddiz.sdk.model.ABEventReportingContext;

/** Switch maps from enum ordinals to switch case indexes.
 */
class SwitchMapHolder
{
    /**
     * Indexed by ABSdkCall ordinal: IS_READY_TO_SHOW_AD gives 1, SHOW_AD gives 2, and any other
     * constant gives 0.
     */
    static final int[] sdkCallOrdinalMap;
    /**
     * Indexed by AdBuddizError ordinal, holding 1 through 17 in the order assigned below, with 0
     * for any constant not listed.
     */
    static final int[] errorOrdinalMap;

    static {
        // Sized from values().length at run time, so every ordinal the enum has when loaded is a
        // valid index.
        sdkCallOrdinalMap = new int[ABEventReportingContext.ABSdkCall.values().length];
        try {
            // If this constant is missing from the enum at run time, the field access throws
            // NoSuchFieldError; catching it per entry leaves only this slot at 0.
            sdkCallOrdinalMap[ABEventReportingContext.ABSdkCall.IS_READY_TO_SHOW_AD.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            sdkCallOrdinalMap[ABEventReportingContext.ABSdkCall.SHOW_AD.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        // Same pattern as above: one guarded assignment per constant, so one missing constant does
        // not stop the others.
        errorOrdinalMap = new int[AdBuddizError.values().length];
        try {
            errorOrdinalMap[AdBuddizError.UNSUPPORTED_ANDROID_SDK.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.ACTIVITY_PARAMETER_IS_NULL.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.MISSING_INTERNET_PERMISSION_IN_MANIFEST.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.MISSING_PUBLISHER_KEY.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.MISSING_ADBUDDIZ_ACTIVITY_IN_MANIFEST.ordinal()] = 5;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.CONFIG_NOT_READY.ordinal()] = 6;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.CONFIG_EXPIRED.ordinal()] = 7;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.INVALID_PUBLISHER_KEY.ordinal()] = 8;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.PLATFORM_MISMATCH_PUBLISHER_KEY.ordinal()] = 9;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.PLACEMENT_BLOCKED.ordinal()] = 10;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.NO_NETWORK_AVAILABLE.ordinal()] = 11;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.FORBIDDEN_RECEIVED_FROM_NETWORK.ordinal()] = 12;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.NO_MORE_AVAILABLE_CACHED_ADS.ordinal()] = 13;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.NO_MORE_AVAILABLE_ADS.ordinal()] = 14;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.SHOW_AD_CALLS_TOO_CLOSE.ordinal()] = 15;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.AD_IS_ALREADY_ON_SCREEN.ordinal()] = 16;
        }
        catch (NoSuchFieldError e) {}
        try {
            errorOrdinalMap[AdBuddizError.UNKNOWN_EXCEPTION_RAISED.ordinal()] = 17;
        }
        catch (NoSuchFieldError e) {}
    }
}
