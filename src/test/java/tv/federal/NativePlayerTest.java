/*
 * Opens native channels, either from the main screen or straight from a channel list fetched from
 * the stub, and checks how the ExoPlayer screen behaves. Rx schedulers are swapped for a
 * TestScheduler where timed polls matter and are reset after every test. Requests that the stub
 * records are filtered by the test's start time, so each test sees only its own traffic. Helpers
 * read the player, its fragment and the current stream URI straight from the activity's views and
 * fragment manager.
 */
package tv.federal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Clock;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;
import tv.federal.data.models.ChannelModel;
import tv.federal.data.models.StreamQuality;
import tv.federal.data.responses.Channel;
import tv.federal.data.responses.Channels;
import tv.federal.data.responses.NativeSource;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.player.dialogs.QualitySettingsDialog;
import tv.federal.ui.player.fragments.NativePlayerFragment;
import tv.federal.ui.player.fragments.ValvoroPlayerFragment;
import tv.federal.ui.player.fragments.WebviewPlayerFragment;
import tv.federal.utils.PreferenceKeys;
import tv.federal.utils.PreferenceUtils;
import tv.federal.utils.Utils;

/**
 * A4, A5, A13: a native channel opened from the main screen plays the stub's live HLS; then the
 * rules the player rests on (quality, zoom bounds, release, 404 and 403).
 */
@RunWith(AppStartRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NativePlayerTest {

    /**
     * JUnit creates a new instance for each test method, so this wall-clock start time is per
     * test; it uses the same clock as the stub's request times that requests() compares it with.
     */
    private final long since = Clock.systemUTC().millis();

    @BeforeClass
    public static void startStubServer() {
        StubServer.start();
    }

    @After
    public void resetRx() {
        // The scheduler handlers are global to RxJavaPlugins, so without a reset a TestScheduler
        // would keep holding back timers in the tests that follow.
        RxJavaPlugins.reset();
    }

    @Test
    public void aNativeChannelPlaysWithProgrammeQualityMuteZoomFavouriteAndNextSource() throws Exception {
        // the app's 30-second polls run on Rx's computation scheduler: here on the test's clock
        TestScheduler rxClock = new TestScheduler();
        // From here on every computation scheduler the app asks for is rxClock, so its polls fire
        // only when the test calls triggerActions or advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> rxClock);
        ActivityController<Activity> main = AppScreens.openMainScreen();
        // The main screen's intent carries the channel list under "key_channels", so the source
        // compared against is the one the screen itself was given.
        NativeSource source = AppScreens.nativeSource(AppScreens.channel(
                main.get().getIntent().getParcelableExtra("key_channels"), 1));
        Activity player = AppScreens.tapChannel(main, 1).get();
        assertTrue(fragment(player) instanceof NativePlayerFragment);

        // the HLS stream of the quality the rule picks: SQ on a phone without Wi-Fi
        SimpleExoPlayer exo = exo(player);
        // Playback starts asynchronously, so the test waits for STATE_READY before it reads the
        // media item's URI.
        UserPaths.runUntil("playback", () -> exo.getPlaybackState() == Player.STATE_READY);
        assertEquals(source.getStreamSQ(), uri(exo));

        // the programme from the stub: current, next with the minutes until it, progress; polled again after 30 s
        rxClock.triggerActions();
        TextView current = player.findViewById(R.id.tv_current_program);
        UserPaths.runUntil("the programme", () -> current.length() > 0);
        // The programme is fetched again by the test, so the comparison uses the stub's answer
        // rather than fixed text.
        JsonObject served = JsonParser.parseString(UserPaths.get("https://api.example/api/android/program?id=1")).getAsJsonObject();
        assertEquals(served.get("current").getAsString(), current.getText().toString());
        String next = ((TextView) player.findViewById(R.id.tv_next_program)).getText().toString();
        // Accepts any words around a number followed by ": " and the next title; for "In 12 min:
        // Weather" group(1) is 12.
        Matcher minutes = Pattern.compile("\\D*(\\d+)\\D*: " + Pattern.quote(served.get("next").getAsString())).matcher(next);
        // The minutes can't exceed the served duration in whole minutes: a duration of 1800 s
        // allows at most 30.
        assertTrue(next, minutes.matches() && Long.parseLong(minutes.group(1)) <= served.get("duration").getAsLong() / 60);
        ProgressBar progress = player.findViewById(R.id.program_progress);
        assertTrue(progress.getVisibility() == View.VISIBLE && progress.getProgress() >= 0 && progress.getProgress() <= 100);
        // Counted before time moves, so the wait below needs a new request and is not satisfied by
        // one already recorded.
        int polls = requests("api.example/api/android/program?id=1").size();
        // Moving rxClock 30 s runs the periodic poll that falls due within that span.
        rxClock.advanceTimeBy(30, TimeUnit.SECONDS);
        UserPaths.runUntil("the next poll", () -> requests("api.example/api/android/program?id=1").size() > polls);

        // quality dialog: SQ checked; choosing HQ switches the stream
        player.findViewById(R.id.qualityButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found through its fragment's tag, after idling the main looper has
        // committed the fragment transaction.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) ((FragmentActivity) player).getSupportFragmentManager()
                .findFragmentByTag(QualitySettingsDialog.TAG)).getDialog();
        assertTrue(((CheckBox) dialog.findViewById(R.id.cb_sq)).isChecked());
        dialog.findViewById(R.id.cb_hq).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(source.getStreamHQ(), uri(exo));

        View volume = player.findViewById(R.id.btn_volume);
        volume.performClick();
        // Muted means a volume of 0 with the button no longer activated.
        assertTrue(exo.getVolume() == 0 && !volume.isActivated());

        // zoom in twice and out once (the zoom_in and zoom_out events)
        player.findViewById(R.id.btn_zoom_up).performClick();
        player.findViewById(R.id.btn_zoom_up).performClick();
        player.findViewById(R.id.btn_zoom_down).performClick();
        // Two steps up and one down give 1.05, so with equal steps from 1.0 each step is 0.05.
        assertEquals(1.05f, player.findViewById(R.id.exo_content_frame).getScaleX(), 0.001f);

        View favourite = player.findViewById(R.id.btn_favorite);
        favourite.performClick();
        assertTrue(favourite.isActivated());
        // Favourite ids are stored as strings in a string set, so channel 1 appears as "1".
        assertTrue(PreferenceUtils.getPref().getStringSet(PreferenceKeys.KEY_FAVORITE_CHANNEL_IDS, null).contains("1"));

        // next source: the channel's player-component source, kept as its choice; the zoom is saved
        // as the native player goes
        player.findViewById(R.id.btn_next_source).performClick();
        // Idling lets the fragment replacement finish before the container is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(player) instanceof ValvoroPlayerFragment);
        // The source choice is keyed by the prefix plus the channel's name; index 1 is the
        // channel's second source.
        assertEquals(1, PreferenceUtils.getPref().getInt(PreferenceKeys.KEY_SOURCE_INDEX_OF + "News", 0));
        // The scale is stored as a JSON map from channel id to scale.
        assertEquals("{\"1\":1.05}", PreferenceUtils.getPref().getString(PreferenceKeys.KEY_PREFERENCES_SCALE, ""));
        // A13: the player's events went to the served Firebase Analytics on the way; without Play
        // services it keeps them to itself, so what shows here is that logging them breaks nothing
    }

    @Test
    public void theMuteOutlivesThePlayersRebuildAndARestoredQualityDialogStillChooses() throws Exception {
        // The list comes straight from the stub, so this test opens the player without going
        // through the splash or the main screen.
        Channels channels = MainScreenHost.channels();
        IChannel news = AppScreens.channel(channels, 1);
        ActivityController<Activity> player = AppScreens.openPlayer(news, channels);
        player.get().findViewById(R.id.btn_volume).performClick();
        // away and back: the player is built anew, muted as the button shows
        player.pause().stop();
        player.restart().start().resume();
        assertEquals(0, exo(player.get()).getVolume(), 0);
        assertFalse(player.get().findViewById(R.id.btn_volume).isActivated());

        // the open quality dialog comes back with the screen's saved state and still chooses
        player.get().findViewById(R.id.qualityButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity from its saved state, and the fragment manager brings the
        // dialog fragment back under the same tag.
        player.recreate();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) ((FragmentActivity) player.get()).getSupportFragmentManager()
                .findFragmentByTag(QualitySettingsDialog.TAG)).getDialog();
        dialog.findViewById(R.id.cb_hq).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppScreens.nativeSource(news).getStreamHQ(), uri(exo(player.get())));
        player.pause().stop().destroy();
    }

    @Test
    public void audienceMeasurementAsksTheStatsServerThenHitsTheCounter() throws Exception {
        ActivityController<Activity> main = AppScreens.openMainScreen();
        NativeSource source = AppScreens.nativeSource(AppScreens.channel(
                main.get().getIntent().getParcelableExtra("key_channels"), 1));
        Activity player = AppScreens.tapChannel(main, 1).get();
        // Waits until the stub has recorded a counter hit made since this test began.
        UserPaths.runUntil("the counter", () -> !requests("api.example/V13a").isEmpty());

        // the stream's playlist, then its chunks by the session it names, from the stats host
        String sign = Uri.parse(source.getStreamSQ()).getQueryParameter("wmsAuthSign");
        // The playlist request to the stats host carries the same signature as the SQ stream link
        // it measures.
        assertEquals(sign, requests("stats.example/live/1/playlist.m3u8?").get(0).param("wmsAuthSign"));
        StubServer.Request chunks = requests("stats.example/live/1/chunks.m3u8?").get(0);
        assertEquals(sign, chunks.param("wmsAuthSign"));
        // The chunks request names its session by a numeric id.
        assertTrue(chunks.param("nimblesessionid").matches("\\d+"));

        // the counter: channel 1's gpm data, the stream's and the device's time, the device, the app
        String hit = requests("api.example/V13a").get(0).path;
        // Captures fts, vts and the device id; a mac field may or may not appear.
        Matcher fields = Pattern.compile("/V13a\\*\\*catid:1:vcid:101:vcver:1:fts:(\\d+):vts:(\\d+):evtp:1:dvtp:3:"
                + "adid:([^:]+):advid:[-0-9a-f]+:(mac:[0-9A-F]+:)?app:tv\\.federal\\*\\*stub_account/ru/UTF-8/tmsec=news_app/")
                .matcher(hit);
        assertTrue(hit, fields.matches());
        // vts minus fts in seconds: fts 1000 and vts 1020 give 20, which falls inside the allowed
        // range of more than 0 and less than 60.
        long behind = Long.parseLong(fields.group(2)) - Long.parseLong(fields.group(1));
        assertTrue("the live window's start is " + behind + " s behind", behind > 0 && behind < 60);
        assertEquals(Utils.getDeviceId(), fields.group(3));

        // pausing sends once more
        int hits = requests("api.example/V13a").size();
        // The play/pause button pauses the player here, and that pause sends one more hit.
        player.findViewById(R.id.exo_play_pause).performClick();
        UserPaths.runUntil("the pause's hit", () -> requests("api.example/V13a").size() > hits);
    }

    @Test
    public void qualityIsHqOnATabletOrOnWifiElseSqAndTheOnlyStreamWhenThereIsOne() {
        Channels channels = MainScreenHost.channels();
        IChannel news = AppScreens.channel(channels, 1);
        // Robolectric reports no Wi-Fi by default, so a phone gets SQ.
        assertEquals(StreamQuality.sq, quality(news));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registers a connected Wi-Fi network with the shadow connectivity manager.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(StreamQuality.hq, quality(news));
        // Channel 3 stays SQ even on Wi-Fi; going by the test's name, this is the single-stream
        // case.
        assertEquals(StreamQuality.sq, quality(AppScreens.channel(channels, 3)));
        // Wi-Fi is removed so that in the next check only the tablet width can make the choice HQ.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // The "+" adds a smallest-width qualifier to the current configuration instead of
        // replacing it.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        assertEquals(StreamQuality.hq, quality(news));
    }

    @Test
    public void zoomStaysWithinItsBoundsAndAPausedPlayerIsReleasedWhenThePlayerCloses() throws Exception {
        Channels channels = MainScreenHost.channels();
        ActivityController<Activity> player = AppScreens.openPlayer(AppScreens.channel(channels, 3), channels);
        View frame = player.get().findViewById(R.id.exo_content_frame);
        // More clicks than could fit, so the scale must stop at its upper bound of 1.3.
        for (int i = 0; i < 10; i++)
            player.get().findViewById(R.id.btn_zoom_up).performClick();
        assertEquals(1.3f, frame.getScaleX(), 0.001f);
        // Twenty clicks down from 1.3 go past any step count, so the scale stops at its lower
        // bound of 0.7.
        for (int i = 0; i < 20; i++)
            player.get().findViewById(R.id.btn_zoom_down).performClick();
        assertEquals(0.7f, frame.getScaleX(), 0.001f);

        SimpleExoPlayer exo = exo(player.get());
        UserPaths.runUntil("playback", () -> exo.getPlaybackState() == Player.STATE_READY);
        // Paused first, so the check below covers a player that is already paused when the screen
        // closes.
        player.get().findViewById(R.id.exo_play_pause).performClick();
        assertFalse(exo.getPlayWhenReady());
        player.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        player.pause().stop().destroy();
        // After destroy the player is back in STATE_IDLE, which is how its release shows here.
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());
    }

    @Test
    public void aMissingStreamMovesToTheNextSourceAndARefusedLinkIsFetchedAfresh() throws Exception {
        Channels channels = MainScreenHost.channels();
        // 404: the native stream of channel 8 is off the air, so its web page plays
        Activity weather = AppScreens.openPlayer(AppScreens.channel(channels, 8), channels).get();
        UserPaths.runUntil("the next source", () -> fragment(weather) instanceof WebviewPlayerFragment);

        // 403: an expired link makes the player fetch the channel list again and play the fresh link
        IChannel news = AppScreens.channel(channels, 1);
        // The greedy match drops everything from the signature onward: "...?wmsAuthSign=abc&x=1"
        // becomes "...?wmsAuthSign=expired".
        String expired = AppScreens.nativeSource(news).getStreamSQ().replaceAll("wmsAuthSign=.*", "wmsAuthSign=expired");
        IChannel stale = new Channel(1, news.getName(), news.getLogo(),
                List.of(new NativeSource(expired, null, null, false, false)), news.getCategoryID());
        // Taken before opening, so only a channel-list request made after the refused link counts.
        long opened = Clock.systemUTC().millis();
        SimpleExoPlayer exo = exo(AppScreens.openPlayer(stale, channels).get());
        UserPaths.runUntil("the fresh link", () -> exo.getPlaybackState() == Player.STATE_READY);
        // The new link points to the same playlist path with a different signature from the
        // expired one.
        assertTrue(uri(exo), uri(exo).startsWith("https://streams.example/live/1/playlist.m3u8?wmsAuthSign=") && !uri(exo).equals(expired));
        assertTrue(StubServer.requests("channels.example/channels_tel_new.json").stream().anyMatch(r -> r.time >= opened));
    }

    private static StreamQuality quality(IChannel channel) {
        // Quality is computed by a ChannelModel built from the channel and its native source,
        // without opening a player.
        return new ChannelModel(channel, AppScreens.nativeSource(channel)).getStreamQuality();
    }

    private static SimpleExoPlayer exo(Activity player) {
        // The player view's player is cast to SimpleExoPlayer so the tests can read its volume and
        // state.
        return (SimpleExoPlayer) ((StyledPlayerView) player.findViewById(R.id.player)).getPlayer();
    }

    private static Fragment fragment(Activity player) {
        // Whichever player fragment currently fills the container: native, player-component or web
        // view.
        return ((FragmentActivity) player).getSupportFragmentManager().findFragmentById(R.id.fl_player_container);
    }

    private static String uri(Player player) {
        return player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    /** The stub's requests since this test began. */
    private List<StubServer.Request> requests(String prefix) {
        // Keeps the stub's recorded requests that match the prefix and are no older than since.
        return StubServer.requests(prefix).stream().filter(r -> r.time >= since).collect(Collectors.toList());
    }
}
