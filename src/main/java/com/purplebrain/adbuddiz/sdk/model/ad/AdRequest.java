package com.purplebrain.adbuddiz.sdk.model.ad;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Xml;

import com.purplebrain.adbuddiz.sdk.vast.error.VastErrorCode;
import com.purplebrain.adbuddiz.sdk.vast.error.VastException;
import com.purplebrain.adbuddiz.sdk.vast.model.element.VastError;

/**
 * A fetched rewarded video: what the player needs from its VAST document.
 */
public final class AdRequest {
    /**
     * Taken from the last MediaFile element; null means the document holds no ad.
     */
    public String mediaUrl = null;
    /** The Linear's &lt;Duration&gt;. */
    public String duration = null;
    /** The Linear's skipoffset; null when the video names none. */
    public String skipOffset = null;
    /**
     * True exactly when the Linear element carries a skipoffset.
     */
    public boolean useSkipBehavior = false;
    public List<VastError> errors = new ArrayList<VastError>();

    /**
     * A document without a media file is a VAST "no ads" answer; one that does not parse is an XML
     * error. Either carries the &lt;Error&gt; URLs read so far.
     */
    public static AdRequest parse(String vast) throws VastException {
        AdRequest request = new AdRequest();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(vast));
            // Elements are matched by name wherever they appear, so with several of one kind the
            // last wins. Error is the exception: every URL is kept.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("Error".equals(name)) {
                    // nextText moves the parser to the end tag, so the loop continues after the
                    // element.
                    request.errors.add(new VastError(parser.nextText().trim()));
                } else if ("Linear".equals(name)) {
                    request.skipOffset = parser.getAttributeValue(null, "skipoffset");
                    request.useSkipBehavior = request.skipOffset != null;
                } else if ("Duration".equals(name)) {
                    request.duration = parser.nextText().trim();
                } else if ("MediaFile".equals(name)) {
                    request.mediaUrl = parser.nextText().trim();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error discards mediaUrl and duration but keeps the Error URLs gathered so
            // far.
            throw new VastException(VastErrorCode.XML_PARSING_ERROR, request.errors);
        }
        if (request.mediaUrl == null) {
            throw new VastException(VastErrorCode.NO_ADS, request.errors);
        }
        return request;
    }
}
