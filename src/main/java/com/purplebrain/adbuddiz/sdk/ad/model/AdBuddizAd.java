/*
 * Reads and writes an image ad's fields from and to JSON under short keys: id, s, i, c and p. Its
 * type, category, id, source and single item come from those fields.
 */
package com.purplebrain.adbuddiz.sdk.ad.model;

import java.util.Collection;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import com.purplebrain.adbuddiz.sdk.ad.AdSource;

/**
 * An image ad: its image URL is its one item, a tap opens its click URL.
 */
public final class AdBuddizAd extends Ad {

    /** The advertised app's package; null when the ad advertises no app. */
    public String targetPackage;
    public String imageUrl;
    public String clickUrl;
    private String id;
    private AdSource source;

    @Override
    protected void parseFields(JSONObject json) throws JSONException {
        id = json.getString("id");
        // The source is stored by enum name, so a name that AdSource lacks makes valueOf throw
        // IllegalArgumentException.
        source = AdSource.valueOf(json.getString("s"));
        imageUrl = json.getString("i");
        clickUrl = json.getString("c");
        // An absent p gives null, and putOpt skips a null value, so a saved ad keeps no p key.
        targetPackage = json.optString("p", null);
    }

    @Override
    protected void writeFields(JSONObject json) throws JSONException {
        json.put("id", id);
        json.put("s", source.name());
        json.put("i", imageUrl);
        json.put("c", clickUrl);
        json.putOpt("p", targetPackage);
    }

    @Override
    public AdType getType() {
        return AdType.ADBUDDIZ;
    }

    @Override
    public AdCategory getCategory() {
        return AdCategory.IMAGE;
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
        // The image URL is the one item, for instance the image to load.
        return Collections.singletonList(imageUrl);
    }
}
