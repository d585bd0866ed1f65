package com.purplebrain.adbuddiz.sdk.mraid;

import java.util.Locale;

/**
 * MRAID's view states; toString gives MRAID's name.
 */
public enum ViewState {
    LOADING, DEFAULT, HIDDEN;

    @Override
    public String toString() {
        // Locale.US keeps the names fixed. Under Turkish rules, HIDDEN would lower-case with a
        // dotless i.
        return name().toLowerCase(Locale.US);
    }
}
