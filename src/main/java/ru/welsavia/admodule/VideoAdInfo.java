/*
 * Reads the VAST documents of one ad chain and turns them into the values the player needs.
 * AdManager makes one Parser per ad, calls parse once for each document it downloads, and fetches
 * the returned URL until parse gives null or the wrapper limit is reached; then build yields the
 * VideoAdInfo, or null when no playable media file was found. Impression, Tracking, Error and
 * ClickTracking URLs pile up across every document of the chain, so wrapper tracking is sent too.
 * Media file, duration, skip offset and click-through come only from a document with no Wrapper
 * element.
 */
package ru.welsavia.admodule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A linear video ad read from its VAST (and the wrappers that led to it): the media file, its
 * length, skip offset and click-through, and the URLs of each tracking event. Times are in ms.
 */
public class VideoAdInfo implements Ad.AdInfo {

    private final String adId;
    private final String mediaUrl;
    /**
     * Stays -1 when the Linear has no Duration or the Duration is not in H:M:S form.
     */
    private final long durationMs;
    private final long skipOffsetMs;
    @Nullable
    private final String clickThroughUrl;
    private final List<String> clickTrackingUrls;
    private final List<String> errorUrls;
    /**
     * Keys are the event attributes of Tracking elements, plus "impression" for the Impression
     * URLs.
     */
    private final Map<String, List<String>> trackingUrls;
    private final AdCloseEnum closeAct;

    /**
     * The lists and map are taken by reference from the parser, so any later parse on the same
     * Parser would show up here.
     */
    private VideoAdInfo(Parser parser) {
        adId = parser.adId;
        mediaUrl = parser.mediaUrl;
        durationMs = parser.durationMs;
        skipOffsetMs = parser.skipOffsetMs;
        clickThroughUrl = parser.clickThroughUrl;
        clickTrackingUrls = parser.clickTrackingUrls;
        errorUrls = parser.errorUrls;
        trackingUrls = parser.trackingUrls;
        closeAct = parser.closeAct;
    }

    @Override
    public int getType() {
        return TYPE_LINEAR_VIDEO;
    }

    public String getAdId() {
        return adId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public long getDurationMs() {
        return durationMs;
    }

    /**
     * @return -1 when the ad cannot be skipped
     */
    public long getSkipOffsetMs() {
        return skipOffsetMs;
    }

    @Nullable
    public String getClickThroughUrl() {
        return clickThroughUrl;
    }

    public List<String> getClickTrackingUrls() {
        return clickTrackingUrls;
    }

    public List<String> getErrorUrls() {
        return errorUrls;
    }

    /**
     * @param event an AdFoxTrackingType's name
     */
    @NonNull
    public List<String> getTrackingUrls(String event) {
        // An event no document named gives an empty list, so AdManager's send simply loops over
        // nothing.
        List<String> urls = trackingUrls.get(event);
        return urls != null ? urls : Collections.emptyList();
    }

    public AdCloseEnum getCloseAct() {
        return closeAct;
    }

    /**
     * Reads a VAST and the wrappers before it. Each parse returns the next VAST's URL while the
     * documents are wrappers; the tracking of every one of them is kept.
     */
    static class Parser {

        /**
         * Only a non-empty id attribute replaces it, so the last non-empty id in the chain wins.
         */
        private String adId = "";
        private String mediaUrl;
        private long durationMs = -1;
        private long skipOffsetMs = -1;
        private String clickThroughUrl;
        private final List<String> clickTrackingUrls = new ArrayList<>();
        private final List<String> errorUrls = new ArrayList<>();
        private final Map<String, List<String>> trackingUrls = new HashMap<>();
        /**
         * A closeAct extension in a later document overrides one from an earlier document.
         */
        private AdCloseEnum closeAct = AdCloseEnum.NO;

        /**
         * @return the wrapped VAST's URL, or null for an inline ad or an empty VAST
         */
        @Nullable
        String parse(String xml) throws Exception {
            // The default factory is not namespace-aware, so tags are matched exactly as written.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            // Only the first Ad in the document is read. With no Ad the chain ends, and build
            // decides on what was already collected.
            Element ad = first(document.getDocumentElement(), "Ad");
            if (ad == null) return null;
            String id = ad.getAttribute("id");
            if (!id.isEmpty()) adId = id;

            // getElementsByTagName searches all descendants, so these elements are collected
            // wherever they sit under the Ad.
            for (Element impression : all(ad, "Impression")) add("impression", text(impression));
            for (Element error : all(ad, "Error")) addTo(errorUrls, text(error));
            for (Element tracking : all(ad, "Tracking")) add(tracking.getAttribute("event"), text(tracking));
            for (Element click : all(ad, "ClickTracking")) addTo(clickTrackingUrls, text(click));
            for (Element extension : all(ad, "Extension")) {
                if ("closeAct".equals(extension.getAttribute("type"))) closeAct = AdCloseEnum.fromVast(text(extension));
            }

            Element wrapper = first(ad, "Wrapper");
            if (wrapper != null) {
                Element tagUri = first(wrapper, "VASTAdTagURI");
                // A wrapper without VASTAdTagURI ends the chain with no media file, so build then
                // returns null.
                return tagUri != null ? text(tagUri) : null;
            }

            Element linear = first(ad, "Linear");
            if (linear == null) return null;
            Element duration = first(linear, "Duration");
            if (duration != null) durationMs = parseTime(text(duration));
            String skipOffset = linear.getAttribute("skipoffset").trim();
            // A percentage needs a known duration: 30000 ms and "25%" gives 30000 * 25 / 100 =
            // 7500 ms. Without a duration, "25%" falls to parseTime, which sees one part and
            // returns -1.
            if (skipOffset.endsWith("%") && durationMs > 0) {
                // A fractional percentage such as "12.5%" makes parseInt throw, and the whole load
                // fails.
                skipOffsetMs = durationMs * Integer.parseInt(skipOffset.substring(0, skipOffset.length() - 1)) / 100;
            } else if (!skipOffset.isEmpty()) {
                skipOffsetMs = parseTime(skipOffset);
            }
            Element clickThrough = first(linear, "ClickThrough");
            // An empty ClickThrough leaves any earlier value in place.
            if (clickThrough != null && !text(clickThrough).isEmpty()) clickThroughUrl = text(clickThrough);
            // The first media file the player can play: a video file or an HLS stream.
            for (Element mediaFile : all(linear, "MediaFile")) {
                String type = mediaFile.getAttribute("type").trim();
                // "video/" is matched case-sensitively, while the HLS type is matched in any case.
                if (type.startsWith("video/") || type.equalsIgnoreCase("application/x-mpegURL")) {
                    mediaUrl = text(mediaFile);
                    break;
                }
            }
            return null;
        }

        /**
         * @return null when no playable media file was found
         */
        @Nullable
        VideoAdInfo build() {
            // AdManager treats a null here as a failed ad.
            return mediaUrl == null || mediaUrl.isEmpty() ? null : new VideoAdInfo(this);
        }

        private void add(String event, String url) {
            // A Tracking element without an event attribute gives "" and is dropped.
            if (event.isEmpty()) return;
            List<String> urls = trackingUrls.get(event);
            if (urls == null) {
                urls = new ArrayList<>();
                trackingUrls.put(event, urls);
            }
            addTo(urls, url);
        }

        private static void addTo(List<String> urls, String url) {
            if (!url.isEmpty()) urls.add(url);
        }

        // HH:MM:SS or HH:MM:SS.mmm
        private static long parseTime(String time) {
            String[] parts = time.trim().split(":");
            // "00:00:15" gives 15000 and "00:01:02.5" gives 62500; "15" has one part and gives -1.
            // Non-numeric hours or minutes make parseInt throw.
            if (parts.length != 3) return -1;
            return Math.round((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                    + Double.parseDouble(parts[2])) * 1000);
        }

        private static String text(Element element) {
            // Trimming removes the whitespace and line breaks that usually surround URLs inside
            // CDATA.
            return element.getTextContent().trim();
        }

        @Nullable
        private static Element first(Element parent, String tag) {
            // Searches the whole subtree in document order, not only direct children.
            NodeList nodes = parent.getElementsByTagName(tag);
            return nodes.getLength() > 0 ? (Element) nodes.item(0) : null;
        }

        private static List<Element> all(Element parent, String tag) {
            NodeList nodes = parent.getElementsByTagName(tag);
            List<Element> elements = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                elements.add((Element) nodes.item(i));
            }
            return elements;
        }
    }
}
