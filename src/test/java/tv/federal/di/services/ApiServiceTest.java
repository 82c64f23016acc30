/*
 * Builds the API service through the app's Retrofit and API module providers and calls it against
 * the stub server, which is started once for the whole class. The first test fetches the channel
 * list. It checks that the sources decode into the native, web-view and Valvoro classes, that the
 * nested settings are read, and that the device id and the wt value went out as query parameters.
 * The second test follows the stats path: it builds the stats client from the server named in the
 * settings, reads a native stream's master playlist for its session and fetches the chunk list to
 * check that its newest chunk is current.
 */
package tv.federal.di.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import tv.federal.data.models.FirstAd;
import tv.federal.data.responses.Channel;
import tv.federal.data.responses.Channels;
import tv.federal.data.responses.IChannelSource;
import tv.federal.data.responses.NativeSource;
import tv.federal.data.responses.ValvoroSource;
import tv.federal.data.responses.WebviewSource;
import tv.federal.di.modules.ApiModule;
import tv.federal.di.modules.RetrofitModule;

/** The app's clients, as its modules build them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    @BeforeClass
    public static void startStubServer() {
        StubServer.start();
    }

    /**
     * Each call builds new modules and wires the main API together with the Mediascope API, as
     * injection would.
     */
    private static ApiService apiService() {
        RetrofitModule retrofit = new RetrofitModule();
        return new ApiModule().provideApiService(retrofit.provideApi(), retrofit.provideMediascopeApi());
    }

    @Test
    public void channelListPicksTheSourceClassByType() {
        // blockingFirst waits for the first emitted response; "device-7" and 42 are checked below
        // as the did and wt parameters.
        Channels channels = apiService().getApi().getChannels(1600000000000L, 3, "device-7", 42).blockingFirst();

        Set<Class<?>> kinds = new HashSet<>();
        for (Channel channel : channels.getChannels())
            for (IChannelSource source : channel.getSources())
                kinds.add(source.getClass());
        // Set equality means that every source across all channels falls into exactly these three
        // classes, and that each class appears at least once.
        assertEquals(Set.of(NativeSource.class, WebviewSource.class, ValvoroSource.class), kinds);
        NativeSource first = (NativeSource) channels.getChannels().get(0).getSources().get(0);
        assertEquals(NativeSource.StreamType.SQ, first.getDefaultStream());
        assertTrue(first.getSendStats());
        assertEquals(FirstAd.AFTER_SPLASH, channels.getSettings().getAd().getFullScreen().getFirstAd());
        assertEquals("no_ads", channels.getSettings().getSubscriptions().get(0).getProductID());

        // Both tests request the channel list, so the last recorded hit is the one this test made.
        List<StubServer.Request> hits = StubServer.requests("channels.example/channels_tel_new.json");
        StubServer.Request last = hits.get(hits.size() - 1);
        assertEquals("device-7", last.param("did"));
        assertEquals("42", last.param("wt"));
    }

    @Test
    public void statsClientReadsTheLivePlaylistOfANativeStream() throws Exception {
        ApiService apiService = apiService();
        Channels channels = apiService.getApi().getChannels(1, 1, "device-7", 0).blockingFirst();
        // The stats client must exist before getStatsApi is used; its server comes from the
        // settings just fetched.
        apiService.createStatsApiClient(channels.getSettings().getStats().getGpm().getServer());
        Uri stream = Uri.parse(((NativeSource) channels.getChannels().get(0).getSources().get(0)).getStreamSQ());
        // The same sign taken from the stream URL goes with both stats calls.
        String sign = stream.getQueryParameter(ApiService.PARAMETER_WMS_AUTH_SIGN);

        // as NativePlayerPresenter reads it: line 3 names the session, the chunks list the time
        String master = apiService.getStatsApi().getChunk(stream.getPath(), sign).blockingFirst().string();
        // For example, a fourth line of chunks.m3u8?nimblesessionid=12 gives a session of 12.
        long session = Long.parseLong(Uri.parse(master.split("\n")[3]).getQueryParameter("nimblesessionid"));
        // The chunk list path is the stream path with playlist replaced by chunks, so
        // /live/playlist.m3u8 becomes /live/chunks.m3u8.
        String chunks = apiService.getStatsApi()
                .getDates(stream.getPath().replace("playlist", "chunks"), session, sign).blockingFirst().string();

        // The greedy (?s).* captures the digits of the last l_N.ts in the text, so a list ending
        // l_3.ts, l_5.ts yields 5; if nothing matches, the whole text is left and parseLong
        // throws.
        long newest = Long.parseLong(chunks.replaceAll("(?s).*l_(\\d+)\\.ts.*", "$1"));
        long now = java.time.Instant.now().getEpochSecond() / 6;
        // The test counts chunks in six-second slots since the epoch: at 600 s, now is 100, so
        // newest must be 98 or 99.
        assertTrue(chunks, newest >= now - 2 && newest < now);
        assertTrue(chunks, chunks.contains("#EXT-X-PROGRAM-DATE-TIME:"));
    }
}
