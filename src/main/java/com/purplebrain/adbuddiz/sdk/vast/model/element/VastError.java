package com.purplebrain.adbuddiz.sdk.vast.model.element;

import com.purplebrain.adbuddiz.sdk.vast.error.VastErrorCode;

/**
 * One VAST &lt;Error&gt; URL, to be requested when the ad fails.
 */
public final class VastError {
    public final String url;

    public VastError(String url) {
        this.url = url;
    }

    public String urlFor(VastErrorCode code) {
        // Every [ERRORCODE] is replaced, and a URL without one is returned unchanged. For example,
        // NO_ADS gives 303.
        return url.replace("[ERRORCODE]", String.valueOf(code.value));
    }
}
