package com.purplebrain.adbuddiz.sdk.util;

import java.nio.charset.StandardCharsets;

import android.util.Base64;

/**
 * The storage format of saved ads: Base64 of the UTF-8 text.
 */
public final class Codec {

    public static String encode(String text) {
        // NO_WRAP keeps the output on one line, with no line breaks every 76 characters.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String encoded) {
        // Text that is not valid Base64 throws IllegalArgumentException.
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
