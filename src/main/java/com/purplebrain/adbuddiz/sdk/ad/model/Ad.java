/*
 * Base type for ads that round-trip through JSON. fromJson picks a concrete subclass from the "at"
 * type string, fills the shared timestamp and delay, then lets the subclass read its own fields;
 * toJson writes the same keys in the same order before delegating to writeFields. Equality and
 * hashing use only getId, so two ads with the same id count as one in sets and maps.
 */
package com.purplebrain.adbuddiz.sdk.ad.model;

import android.content.Context;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

import com.purplebrain.adbuddiz.sdk.ad.AdSource;
import com.purplebrain.adbuddiz.sdk.util.Clock;

public abstract class Ad {

    /**
     * Kept in seconds here; callers read it as milliseconds through getDelayMillis.
     */
    protected int delaySeconds = 0;
    protected long timestamp;

    public static Ad fromJson(JSONObject json) throws JSONException {

        Ad ad = null;

        //determine type
        AdType adType = AdType.fromString(json.getString("at"));
        switch (adType) {
            case ADBUDDIZ:
                ad = new AdBuddizAd();
                break;
            case RTB:
                ad = new RtbAd();
                break;
        }
        //set common fields

        //use stored time if available
        if (json.has("ct")) {
            ad.timestamp = json.getLong("ct");
        }
        //if not, use current time
        else {
            ad.timestamp = Clock.now().getTime();
        }

        // Required key: getInt throws JSONException when "ce" is absent.
        ad.delaySeconds = json.getInt("ce");

        //parse specific fields for each Ad type
        ad.parseFields(json);

        //return built ad
        return ad;
    }

    /**
     * Final so the common keys are always written; toJson always includes "ct", so parsing its
     * output with fromJson restores the same timestamp.
     */
    public final JSONObject toJson() throws JSONException {

        JSONObject json = new JSONObject();

        //write ad type
        json.put("at", getType().value);

        //set common fields
        json.put("ct", this.timestamp);
        json.put("ce", this.delaySeconds);

        //write specific fields for each Ad type
        writeFields(json);

        return json;
    }

    protected abstract void parseFields(JSONObject json) throws JSONException;

    protected abstract void writeFields(JSONObject json) throws JSONException;

    /**
     * Overridable hook for request building; the base version only adds the ad type.
     */
    public void addExtras(Context context, JSONObject requestJson) throws JSONException {

        //add ad type to request
        requestJson.put("at", this.getType().value);
    }

    public abstract AdType getType();

    public abstract AdCategory getCategory();

    public abstract String getId();

    public abstract AdSource getSource();

    public final long getTimestamp() {
        return timestamp;
    }

    public final int getDelayMillis() {
        // 5 seconds gives 5000; the int product overflows for delays above about 2,147,483
        // seconds.
        return delaySeconds * 1000;
    }

    public abstract Collection<String> getItems();

    @Override
    public int hashCode() {
        // Consistent with equals because both depend only on getId, which must not return null.
        return getId().hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Ad)) {
            return false;
        }
        // Only ids are compared, so ads of different subclasses with the same id are equal.
        return getId().equals(((Ad) obj).getId());
    }
}
