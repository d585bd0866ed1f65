/*
 * Reads and writes an RTB ad's three JSON keys, "id", "s" and "h"; writeFields uses the same keys
 * and the same enum name that parseFields reads, so a written ad parses back unchanged. With no
 * items, AdLoader downloads nothing for it and isStored is true at once.
 */
package com.purplebrain.adbuddiz.sdk.ad.model;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import com.purplebrain.adbuddiz.sdk.ad.AdSource;

/**
 * An ad bought in real time: an HTML page shown in a WebView with MRAID. It has no items.
 */
public final class RtbAd extends Ad {

    public String html;
    private String id;
    private AdSource source;

    @Override
    protected void parseFields(JSONObject json) throws JSONException {
        id = json.getString("id");
        // An "s" that names no AdSource constant throws IllegalArgumentException, not
        // JSONException.
        source = AdSource.valueOf(json.getString("s"));
        html = json.getString("h");
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("id", id);
        json.put("s", source.name());
        json.put("h", html);
    }

    @Override
    public AdType getType() {
        return AdType.RTB;
    }

    @Override
    public AdCategory getCategory() {
        return AdCategory.HTML;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public AdSource getSource() {
        return source;
    }

    @Override
    public Collection<String> getItems() {
        return Collections.emptyList();
    }
}
