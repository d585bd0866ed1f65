package com.purplebrain.adbuddiz.sdk.vast.error;

/**
 * The VAST error codes the SDK raises; value is what replaces [ERRORCODE] in an error URL.
 */
public enum VastErrorCode {
    XML_PARSING_ERROR(100),
    NO_ADS(303),
    MEDIA_FILE_DISPLAY_ERROR(405),
    UNDEFINED_ERROR(900);

    /**
     * For example, NO_ADS puts 303 into an error URL.
     */
    public final int value;

    VastErrorCode(int value) {
        this.value = value;
    }
}
