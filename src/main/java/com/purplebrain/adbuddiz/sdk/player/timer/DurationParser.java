/*
 * Tries the clock form first, then the percentage. Anything else, including an empty string, gives
 * a null value rather than an exception.
 */
package com.purplebrain.adbuddiz.sdk.player.timer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a VAST time: HH:MM:SS(.mmm), or N% of a given duration. value is in milliseconds, null
 * when the text does not parse.
 */
public final class DurationParser {
    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2}(?:\\.\\d{1,3})?)");
    private static final Pattern PERCENT = Pattern.compile("(\\d{1,3}(?:\\.\\d+)?)%");

    public final Long value;

    private DurationParser(Long value) {
        this.value = value;
    }

    public static DurationParser parse(String text, long duration) {
        String trimmed = text.trim();
        Matcher time = TIME.matcher(trimmed);
        if (time.matches()) {
            // For example, "00:01:30.5" gives 60000 + round(30.5 × 1000) = 90500 ms.
            return new DurationParser(Long.parseLong(time.group(1)) * 3600000L
                    + Long.parseLong(time.group(2)) * 60000L
                    + Math.round(Double.parseDouble(time.group(3)) * 1000));
        }
        Matcher percent = PERCENT.matcher(trimmed);
        if (percent.matches()) {
            // For example, "25%" of a 120000 ms duration gives round(25 × 120000 / 100) = 30000
            // ms.
            return new DurationParser(Math.round(Double.parseDouble(percent.group(1)) * duration / 100));
        }
        return new DurationParser(null);
    }
}
