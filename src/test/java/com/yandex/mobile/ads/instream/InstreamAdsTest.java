/*
 * Runs the in-stream SDK end to end under Robolectric with the television qualifier, against a
 * stub server started once for the class. The first test loads an ad through load() and checks the
 * breaks, the VMAP query, the chosen media files and the schedule that AdBreakBuilder makes from
 * them. The second test binds the loaded ad to a view with the Content and Ads fakes and steps the
 * main looper clock through the whole playback. Both fakes write to the static Content.log, so the
 * order of content and ad player calls can be checked as one list. Pixels are checked by polling
 * the stub server's request log.
 */
package com.yandex.mobile.ads.instream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.instream.impl.AdBreakBuilder;
import com.yandex.mobile.ads.instream.model.AdBreakSchedule;
import com.yandex.mobile.ads.instream.model.InstreamAdBreak;
import com.yandex.mobile.ads.instream.model.MediaFile;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * In-stream ads as the SDK's loader and binder run the in-stream internals, against the VMAP and
 * VASTs of ads.example on the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class InstreamAdsTest {

    /**
     * Prefix of the pixel requests. The playback test cuts the "/instream/pixel/" path part off
     * each request to get names such as preroll/start.
     */
    private static final String PIXELS = "ads.example/instream/pixel/";

    @BeforeClass
    public static void startStubServer() {
        StubServer.start();
    }

    @Test
    public void loadsTheBreaksOfTheVmapWithSkipInfoAndTheMediaFileForTheScreen() throws Exception {
        // The puid1 value must reach the VMAP query unchanged, as checked below.
        List<InstreamAdBreak> breaks = load(Collections.singletonMap("puid1", "7")).getAdBreaks();

        List<String> types = new ArrayList<>();
        for (InstreamAdBreak adBreak : breaks)
            types.add(adBreak.getType());
        assertEquals(Arrays.asList("preroll", "midroll", "postroll"), types);
        // Takes the newest VMAP request, because the stub server's log also holds requests from
        // other loads.
        StubServer.Request vmap = last(StubServer.requests("ads.example/instream/vmap"));
        assertEquals("page-1", vmap.param("page_id"));
        assertEquals("7", vmap.param("puid1"));

        // a TV gets the 1080p mp4; skip after 00:00:05, after 50 % of 8 s, never
        MediaFile preroll = breaks.get(0).getAdInfo().getMediaFile();
        assertEquals("https://ads.example/instream/media/pre-1080.mp4", preroll.getUrl());
        assertEquals(5000, preroll.getSkipInfo().getSkipOffset());
        assertTrue(preroll.getSkipInfo().isSkippable());
        assertEquals(4000, breaks.get(1).getAdInfo().getMediaFile().getSkipInfo().getSkipOffset());
        assertFalse(breaks.get(2).getAdInfo().getMediaFile().getSkipInfo().isSkippable());
        // the midroll came through a wrapper, whose impression is added to the ad's own
        assertEquals(2, breaks.get(1).getAdInfo().getVideoAd().getTrackingEvents().get("impression").size());

        // The schedule must take the preroll and postroll from the loaded breaks and place the
        // midroll at 20000 ms of content.
        AdBreakSchedule schedule = new AdBreakBuilder(new Content()).buildPlaybackSet(breaks);
        assertEquals(breaks.get(0), schedule.getPreroll());
        assertEquals(20000, schedule.getMidrolls().get(0).getPosition());
        assertEquals(breaks.get(2), schedule.getPostroll());
    }

    @Test
    public void playsTheBreaksAroundTheContentWithTheirPixels() throws Exception {
        InstreamAd ad = load(Collections.emptyMap());
        // Pixel count before this playback, so that pixels from earlier loads are left out of the
        // list built below.
        int before = StubServer.requests(PIXELS).size();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View adView = new View(activity);
        root.addView(adView, new FrameLayout.LayoutParams(400, 300));
        activity.setContentView(root);
        Content content = new Content();
        Ads ads = new Ads();

        // The fakes' timers are main looper callbacks, so only the loop below moves the playback
        // on.
        new InstreamAdBinder(activity, ad, ads, content).bind(adView);
        // 450 steps of 200 ms give 90 s of looper time, enough for three 10 s ads plus the 60 s of
        // content.
        for (int i = 0; i < 450; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // At step 20, about 4 s in, the 10 s preroll is still on screen, so the click must
            // open the landing page and fire preroll/click.
            if (i == 20)
                adView.performClick();
        }

        // The exact list fixes the order. The midroll is prepared before content pauses, and
        // content resumes at 20000, where it paused.
        assertEquals(Arrays.asList("prepare pre-1080.mp4", "play", "content resume@0", "prepare mid-720.mp4",
                "content pause@20000", "play", "content resume@20000", "content end",
                "prepare post-480.mp4", "play"), Content.log);
        // The click-through reaches the activity as a started intent that carries the landing URL.
        Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://advertiser.example/landing", landing.getDataString());
        List<String> expected = Arrays.asList("preroll/breakStart", "preroll/start", "preroll/impression",
                "preroll/firstQuartile", "preroll/midpoint", "preroll/thirdQuartile", "preroll/complete",
                "preroll/breakEnd", "preroll/click", "midroll/start", "midroll/wrapper-start",
                "midroll/wrapper-impression", "midroll/impression", "midroll/complete", "postroll/impression",
                "postroll/complete");
        List<String> pixels = new ArrayList<>();
        // Pixels arrive on other threads, so the list is rebuilt every 50 ms, for up to 5 s, until
        // it holds every expected name.
        for (int i = 0; i < 100 && !pixels.containsAll(expected); i++) {
            Thread.sleep(50);
            pixels.clear();
            List<StubServer.Request> all = StubServer.requests(PIXELS);
            for (StubServer.Request request : all.subList(before, all.size()))
                pixels.add(request.path.substring("/instream/pixel/".length()));
        }
        assertTrue(pixels.toString(), pixels.containsAll(expected));
        // Equal size on top of containsAll means no pixel fired twice and none fired beyond the
        // expected 16.
        assertEquals(pixels.toString(), expected.size(), pixels.size());
    }

    /**
     * Loads an ad for page-1 with the given parameters and waits until the listener delivers it.
     */
    private static InstreamAd load(Map<String, String> parameters) throws InterruptedException {
        // A one-element array, so that the anonymous listener can store the result.
        InstreamAd[] loaded = new InstreamAd[1];
        InstreamAdLoader loader = new InstreamAdLoader(org.robolectric.RuntimeEnvironment.getApplication());
        loader.setInstreamAdLoadListener(new InstreamAdLoadListener() {
            @Override
            public void onInstreamAdLoaded(InstreamAd instreamAd) {
                loaded[0] = instreamAd;
            }

            @Override
            public void onInstreamAdFailedToLoad(String reason) {
                // A failed load ends the test with the SDK's reason.
                throw new AssertionError(reason);
            }
        });
        loader.loadInstreamAd(org.robolectric.RuntimeEnvironment.getApplication(),
                new InstreamAdRequestConfiguration.Builder("page-1").setParameters(parameters).build());
        // Up to 250 rounds of 20 ms, about 5 s. Sleeping gives background work time to run, and
        // idle() runs what has been posted to the main looper, including the load callback.
        for (int i = 0; i < 250 && loaded[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here, rather than returning null, when nothing arrived in time.
        assertNotNull(loaded[0]);
        return loaded[0];
    }

    private static StubServer.Request last(List<StubServer.Request> requests) {
        // Expects a non-empty list. An empty one throws IndexOutOfBoundsException.
        return requests.get(requests.size() - 1);
    }

    /** A content player of 60 s whose position follows the clock while it plays. */
    static final class Content implements ContentPlayer {
        /**
         * Static and never cleared, and Ads writes to it too. The playback test compares the whole
         * list, so it relies on there being no earlier entries.
         */
        static final List<String> log = new ArrayList<>();
        final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * A single Runnable instance, so that removeCallbacks can cancel the pending end.
         */
        final Runnable end = this::end;
        ContentPlaybackListener listener;
        /**
         * Position at the last pause or resume. The since field holds the uptime of the last
         * resume, or -1 while paused.
         */
        long position;
        long since = -1;

        @Override
        public long getDuration() {
            return 60000;
        }

        @Override
        public long getContentPosition() {
            // While playing, adds the time since resume. Resumed at 0 with since 5000, at uptime
            // 25000 this gives 20000.
            return since < 0 ? position : position + SystemClock.uptimeMillis() - since;
        }

        @Override
        public void pauseContent() {
            // Freezes the live position before clearing since, because getContentPosition reads
            // since.
            position = getContentPosition();
            since = -1;
            // Cancels the pending end, so that paused content does not complete.
            handler.removeCallbacks(end);
            log.add("content pause@" + position);
            listener.onContentPaused();
        }

        @Override
        public void resumeContent() {
            since = SystemClock.uptimeMillis();
            // Schedules completion for the time that remains. Resumed at 20000, the end fires
            // 40000 ms later.
            handler.postDelayed(end, getDuration() - position);
            log.add("content resume@" + position);
            listener.onContentResumed();
        }

        private void end() {
            // Pins the position at the 60000 ms duration.
            position = getDuration();
            since = -1;
            log.add("content end");
            listener.onContentCompleted();
        }

        @Override
        public void setContentPlaybackListener(ContentPlaybackListener listener) {
            this.listener = listener;
        }
    }

    /** An ad player whose ads last 10 s, by the clock. */
    static final class Ads implements AdPlayer {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable end = this::end;
        AdPlayerListener listener;
        long position;
        long since = -1;

        private void end() {
            since = -1;
            listener.onAdCompleted();
        }

        @Override
        public void setAdPlayerListener(AdPlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void prepareAd(MediaFile mediaFile) {
            // Logs only the file name after the last slash. It goes into Content.log, so both
            // players share one ordered list.
            Content.log.add("prepare " + mediaFile.getUrl().substring(mediaFile.getUrl().lastIndexOf('/') + 1));
            // Posted, so that onAdPrepared arrives on a later looper turn rather than inside
            // prepareAd.
            handler.post(listener::onAdPrepared);
        }

        @Override
        public void playAd() {
            // Every play starts from zero, so each ad runs its full 10 s.
            position = 0;
            resume();
            Content.log.add("play");
            listener.onAdStarted();
        }

        @Override
        public void pauseAd() {
            position = getAdPosition();
            since = -1;
            // Cancels the pending completion, which resumeAd reposts for the time left. Paused at
            // 4000, the end fires 6000 ms after resuming.
            handler.removeCallbacks(end);
            listener.onAdPaused();
        }

        @Override
        public void resumeAd() {
            resume();
            listener.onAdResumed();
        }

        private void resume() {
            since = SystemClock.uptimeMillis();
            handler.postDelayed(end, getAdDuration() - position);
        }

        @Override
        public boolean isPlayingAd() {
            // An ad counts as playing exactly while since holds an uptime.
            return since >= 0;
        }

        @Override
        public long getAdPosition() {
            return since < 0 ? position : position + SystemClock.uptimeMillis() - since;
        }

        @Override
        public long getAdDuration() {
            return 10000;
        }
    }
}
