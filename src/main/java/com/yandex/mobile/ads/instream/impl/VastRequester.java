/*
 * Both entry points hand a URL to a shared executor, which fetches the document with OkHttp,
 * parses it into a namespace-aware DOM and walks it with children and path. For VAST, loadVast
 * recurses through wrappers, readAd builds each VideoAd and its Creatives, and addPixels and merge
 * fold wrapper URLs in through add. Success and failure are both posted through one main-thread
 * Handler, so a request ends in either onSuccess or onFailure.
 */
package com.yandex.mobile.ads.instream.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yandex.mobile.ads.video.RequestListener;
import com.yandex.mobile.ads.video.VastRequestConfiguration;
import com.yandex.mobile.ads.video.VideoAdError;
import com.yandex.mobile.ads.video.models.ad.Creative;
import com.yandex.mobile.ads.video.models.ad.MediaFile;
import com.yandex.mobile.ads.video.models.ad.SkipOffset;
import com.yandex.mobile.ads.video.models.ad.VideoAd;
import com.yandex.mobile.ads.video.models.vmap.AdBreak;
import com.yandex.mobile.ads.video.models.vmap.TimeOffset;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests the ad server's documents and reads them into the SDK's models: a VMAP into its ad
 * breaks, and the VAST of an ad break into its in-line ads, following wrappers (at most 5 deep)
 * and adding each wrapper's pixels to the ads it leads to. Requests run in the background; the
 * listener is called on the main thread.
 */
public final class VastRequester {

    /**
     * Depth of the document being read, 0 for the ad tag itself; a Wrapper is followed only below
     * 5, so a wrapper found at depth 5 yields no ads.
     */
    private static final int MAX_WRAPPER_DEPTH = 5;
    /**
     * Shared by every instance; fetch calls it synchronously, so each request holds an executor
     * thread while it waits.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * A cached pool gives each concurrent request a thread and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Every listener call, success or failure, is posted to the main looper through this handler.
     */
    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final void requestVast(@NonNull final Context context,
                                  @NonNull final VastRequestConfiguration configuration,
                                  @NonNull final RequestListener<List<VideoAd>> listener) {
        // The ad tag is read on the caller's thread; everything after it runs on EXECUTOR.
        final String adTagUri = configuration.getAdBreak().getAdTagUri();
        EXECUTOR.execute(() -> {
            try {
                // A missing tag takes the same path as HTTP and XML errors: the catch turns it
                // into one onFailure, and no partial list is delivered.
                if (adTagUri == null) {
                    throw new IOException("Ad break without an ad tag");
                }
                // Starts at depth 0. The list keeps document order, with the ads a wrapper leads
                // to in its place.
                final List<VideoAd> videoAds = loadVast(adTagUri, 0);
                mainHandler.post(() -> listener.onSuccess(videoAds));
            } catch (Exception e) {
                fail(listener, e);
            }
        });
    }

    public final void requestVmap(@NonNull final String url,
                                  @NonNull final RequestListener<List<AdBreak>> listener) {
        EXECUTOR.execute(() -> {
            try {
                final List<AdBreak> adBreaks = new ArrayList<>();
                // Reads each AdBreak child of the VMAP root: its tracking URLs by event name, its
                // first AdSource/AdTagURI (null without one), its breakId (null when absent) and
                // its raw timeOffset, which is kept unparsed for TimeOffset to read later.
                for (final Element adBreak : children(parse(fetch(url)), "AdBreak")) {
                    final Map<String, List<String>> events = new HashMap<>();
                    for (final Element tracking : path(adBreak, "TrackingEvents", "Tracking")) {
                        add(events, tracking.getAttribute("event"), text(tracking));
                    }
                    final List<Element> tags = path(adBreak, "AdSource", "AdTagURI");
                    adBreaks.add(new AdBreak(attribute(adBreak, "breakId"),
                            new TimeOffset(adBreak.getAttribute("timeOffset")),
                            tags.isEmpty() ? null : text(tags.get(0)), events));
                }
                mainHandler.post(() -> listener.onSuccess(adBreaks));
            } catch (Exception e) {
                fail(listener, e);
            }
        });
    }

    private void fail(@NonNull final RequestListener<?> listener, @NonNull final Exception e) {
        // e.getMessage() may be null, and String.valueOf turns it into the text "null" rather than
        // failing.
        final VideoAdError error = VideoAdError.createInternalError(String.valueOf(e.getMessage()));
        mainHandler.post(() -> listener.onFailure(error));
    }

    @NonNull
    private static List<VideoAd> loadVast(@NonNull final String url, final int depth) throws Exception {
        final List<VideoAd> videoAds = new ArrayList<>();
        // For each Ad, an InLine wins over a Wrapper; an Ad with neither adds nothing, nor does a
        // Wrapper without VASTAdTagURI.
        for (final Element ad : children(parse(fetch(url)), "Ad")) {
            final List<Element> inLine = children(ad, "InLine");
            final List<Element> wrapper = children(ad, "Wrapper");
            if (!inLine.isEmpty()) {
                videoAds.add(readAd(inLine.get(0)));
            } else if (!wrapper.isEmpty() && depth < MAX_WRAPPER_DEPTH) {
                final List<Element> tag = children(wrapper.get(0), "VASTAdTagURI");
                if (!tag.isEmpty()) {
                    // The wrapper is read like an ad only for its impression, error and tracking
                    // URLs. A fetch or parse error further down propagates and fails the whole
                    // request.
                    final VideoAd pixels = readAd(wrapper.get(0));
                    for (final VideoAd wrapped : loadVast(text(tag.get(0)), depth + 1)) {
                        // URLs are added as the recursion unwinds: with two wrappers, each list
                        // holds the ad's own URLs, then the inner wrapper's, then the outer one's.
                        videoAds.add(addPixels(wrapped, pixels));
                    }
                }
            }
        }
        return videoAds;
    }

    /**
     * Reads an InLine (AdSystem, AdTitle, Description), or the pixels of a Wrapper: impressions and
     * errors, and per linear creative its duration, skipoffset, media files, click-through and
     * tracking events.
     */
    @NonNull
    private static VideoAd readAd(@NonNull final Element ad) {
        // Ad-level URLs are keyed "impression" and "error"; creative URLs are keyed by each
        // Tracking element's event attribute.
        final Map<String, List<String>> adEvents = new HashMap<>();
        for (final Element impression : children(ad, "Impression")) {
            add(adEvents, "impression", text(impression));
        }
        for (final Element error : children(ad, "Error")) {
            add(adEvents, "error", text(error));
        }
        final List<Creative> creatives = new ArrayList<>();
        for (final Element linear : path(ad, "Creatives", "Creative", "Linear")) {
            final Map<String, List<String>> events = new HashMap<>();
            for (final Element tracking : path(linear, "TrackingEvents", "Tracking")) {
                add(events, tracking.getAttribute("event"), text(tracking));
            }
            // Click-tracking URLs go into the same per-creative map, under "clickTracking".
            for (final Element clickTracking : path(linear, "VideoClicks", "ClickTracking")) {
                add(events, "clickTracking", text(clickTracking));
            }
            final List<MediaFile> mediaFiles = new ArrayList<>();
            for (final Element mediaFile : path(linear, "MediaFiles", "MediaFile")) {
                // Width, height and bitrate fall to 0 when missing or not integers; type is null
                // when absent.
                mediaFiles.add(new MediaFile(text(mediaFile), attribute(mediaFile, "type"),
                        number(mediaFile, "width"), number(mediaFile, "height"), number(mediaFile, "bitrate")));
            }
            final List<Element> duration = children(linear, "Duration");
            final List<Element> clickThrough = path(linear, "VideoClicks", "ClickThrough");
            final String skipOffset = attribute(linear, "skipoffset");
            // Duration is 0 when missing or unreadable. With no skipoffset attribute there is no
            // SkipOffset at all, rather than a zero one.
            creatives.add(new Creative(
                    duration.isEmpty() ? 0 : parseDuration(text(duration.get(0))),
                    skipOffset != null ? new SkipOffset(skipOffset) : null,
                    mediaFiles,
                    clickThrough.isEmpty() ? null : text(clickThrough.get(0)),
                    events));
        }
        // Each of these is the first matching child's text, or null when there is none, as for a
        // Wrapper without them.
        final List<Element> adSystem = children(ad, "AdSystem");
        final List<Element> adTitle = children(ad, "AdTitle");
        final List<Element> description = children(ad, "Description");
        return new VideoAd(adSystem.isEmpty() ? null : text(adSystem.get(0)),
                adTitle.isEmpty() ? null : text(adTitle.get(0)),
                description.isEmpty() ? null : text(description.get(0)), creatives, adEvents);
    }

    /**
     * The wrapper's ad pixels go to the ad, those of its first linear creative to every creative.
     */
    @NonNull
    private static VideoAd addPixels(@NonNull final VideoAd ad, @NonNull final VideoAd wrapper) {
        // Wrapper URLs are appended after the ad's own under the same event keys through add, so
        // empty ones are dropped and repeats are kept.
        merge(ad.getTrackingEvents(), wrapper.getTrackingEvents());
        // Only the wrapper's first linear creative counts; when it has none, only the ad-level
        // URLs are added.
        if (!wrapper.getCreatives().isEmpty()) {
            for (final Creative creative : ad.getCreatives()) {
                merge(creative.getTrackingEvents(), wrapper.getCreatives().get(0).getTrackingEvents());
            }
        }
        return ad;
    }

    private static void merge(@NonNull final Map<String, List<String>> target,
                              @NonNull final Map<String, List<String>> source) {
        for (final Map.Entry<String, List<String>> entry : source.entrySet()) {
            for (final String url : entry.getValue()) {
                add(target, entry.getKey(), url);
            }
        }
    }

    private static void add(@NonNull final Map<String, List<String>> events,
                            @NonNull final String event, @NonNull final String url) {
        // Empty URLs are skipped, so such an element creates no key; repeats are kept, and each
        // list stays in arrival order.
        if (!url.isEmpty()) {
            List<String> urls = events.get(event);
            if (urls == null) {
                urls = new ArrayList<>();
                events.put(event, urls);
            }
            urls.add(url);
        }
    }

    /**
     * "hh:mm:ss" or "hh:mm:ss.mmm" in milliseconds; 0 when unreadable.
     */
    private static int parseDuration(@NonNull final String value) {
        // Exactly three colon-separated parts are needed, so "1:30" gives 0. For "00:01:30.5":
        // (0*3600 + 1*60 + 30.5) * 1000 = 90500 ms. The seconds part may carry a fraction; hours
        // and minutes may not.
        final String[] parts = value.split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            return (int) Math.round((Integer.parseInt(parts[0]) * 3600
                    + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2])) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @NonNull
    private static String fetch(@NonNull final String url) throws IOException {
        // Runs the call synchronously on the executor thread.
        final Request request = new Request.Builder().url(url).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            // A non-2xx status becomes an IOException carrying the code and the URL.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // The body is read whole; try-with-resources then closes the response.
            return response.body().string();
        }
    }

    @NonNull
    private static Element parse(@NonNull final String xml) throws Exception {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness gives each element a local name, so children can match a prefixed
        // vmap:AdBreak by "AdBreak".
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getDocumentElement();
    }

    /**
     * Child elements by local name, so that VMAP's prefixed names match too.
     */
    @NonNull
    private static List<Element> children(@NonNull final Element parent, @NonNull final String name) {
        final List<Element> found = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                // Falls back to the node name when a node has no local name.
                final String localName = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
                if (name.equals(localName)) {
                    found.add((Element) node);
                }
            }
        }
        return found;
    }

    @NonNull
    private static List<Element> path(@NonNull final Element root, @NonNull final String... names) {
        // Walks level by level: each name collects the matching children of every element found so
        // far. For example, path(linear, "MediaFiles", "MediaFile") returns every MediaFile under
        // every MediaFiles, and with no names it returns the root alone.
        List<Element> level = new ArrayList<>();
        level.add(root);
        for (final String name : names) {
            final List<Element> next = new ArrayList<>();
            for (final Element element : level) {
                next.addAll(children(element, name));
            }
            level = next;
        }
        return level;
    }

    @NonNull
    private static String text(@NonNull final Element element) {
        // Takes the text of the element and all its descendants, CDATA included, then trims it, so
        // a URL with line breaks around it comes out bare.
        return element.getTextContent().trim();
    }

    @Nullable
    private static String attribute(@NonNull final Element element, @NonNull final String name) {
        // Null rather than an empty string when the attribute is absent, so callers can tell a
        // missing value from an empty one.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static int number(@NonNull final Element element, @NonNull final String name) {
        try {
            // Missing or non-integer values, such as "1280.0", give 0 instead of throwing.
            return Integer.parseInt(element.getAttribute(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
