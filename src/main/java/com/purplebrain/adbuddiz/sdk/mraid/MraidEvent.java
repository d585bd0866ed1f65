/*
 * MraidBridge sends an event through toString, so name is the exact text that the page's
 * mraid._dispatch receives.
 */
package com.purplebrain.adbuddiz.sdk.mraid;

/**
 * MRAID's events; toString gives MRAID's name.
 */
public enum MraidEvent {
    READY("ready"), ERROR("error"), STATE_CHANGE("stateChange");

    private final String name;

    MraidEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
