package com.purplebrain.adbuddiz.sdk.ad.model;

import org.json.JSONException;

/**
 * The kind of an ad; value is what is written under "at".
 */
public enum AdType {
    ADBUDDIZ("abz"), RTB("rtb");

    public final String value;

    AdType(String value) {
        this.value = value;
    }

    /**
     * Throws for any value not listed, so Ad.fromJson never builds an ad of an unknown type.
     */
    public static AdType fromString(String value) throws JSONException {
        for (AdType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        throw new JSONException("Unknown ad type: " + value);
    }
}
