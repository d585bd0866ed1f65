/*
 * Exception that carries a VAST error code and a list of VastError elements, with a message built
 * from the code. Every public constructor delegates to one of two private ones. These differ only
 * in whether a cause or a detail message is passed to the superclass.
 */
package com.purplebrain.adbuddiz.sdk.vast.error;

import com.purplebrain.adbuddiz.sdk.vast.model.element.VastError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class VastException extends Exception {
    public VastErrorCode code;
    public List<VastError> errors;

    public VastException(VastErrorCode code) {
        // The cast chooses the message-taking private constructor over the Throwable one.
        this(code, new ArrayList<VastError>(), (String) null);
    }

    public VastException(VastErrorCode code, Throwable cause) {
        this(code, new ArrayList<VastError>(), cause);
    }

    public VastException(VastErrorCode code, String message) {
        this(code, new ArrayList<VastError>(), message);
    }

    public VastException(VastErrorCode code, VastError error) {
        // The singleton list is immutable, but the private constructor copies it, so errors stays
        // modifiable.
        this(code, Collections.singletonList(error), (String) null);
    }

    public VastException(VastErrorCode code, VastError error, String message) {
        this(code, Collections.singletonList(error), message);
    }

    private VastException(VastErrorCode code, List<VastError> errors, Throwable cause) {
        // A cause adds no detail text, so the message shows only the code.
        super(formatMessage(code, null), cause);
        this.errors = new ArrayList<VastError>();
        this.code = code;
        this.errors.addAll(errors);
    }

    public VastException(VastErrorCode code, List<VastError> errors) {
        this(code, errors, (String) null);
    }

    private VastException(VastErrorCode code, List<VastError> errors, String message) {
        super(formatMessage(code, message));
        this.errors = new ArrayList<VastError>();
        this.code = code;
        this.errors.addAll(errors);
    }

    /**
     * Locale.US keeps the digits ASCII. Code 303 gives "VAST Error: 303", and with the message
     * "timeout" it gives "VAST Error: 303. timeout".
     */
    private static String formatMessage(VastErrorCode code, String message) {
        if (message == null) {
            return String.format(Locale.US, "VAST Error: %d", code.value);
        } else {
            return String.format(Locale.US, "VAST Error: %d. %s", code.value, message);
        }
    }
}
