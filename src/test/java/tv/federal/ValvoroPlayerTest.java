/*
 * Plays channels through the player component inside the app's ValvoroPlayerFragment on the
 * Robolectric host. Before each test the stub starts and an AVC decoder is registered; the test
 * then reaches the main screen from the launcher and taps a channel. UserPaths.runUntil drives the
 * looper while the test counts ad impression requests on the stub, which shows that an ad has
 * played. The first test checks the programme text, the toolbar hiding and showing, zoom steps,
 * mute and favourites. The second switches the channel to its other source and checks that the
 * component is removed and stopped. Afterwards the activities are destroyed and MediaCodecUtil's
 * decoder cache is cleared.
 */
package tv.federal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import ru.welsavia.channelone.tv1player.PlayerFragmentHost;
import ru.welsavia.channelone.tv1player.player.ValvoroTVPlayerFragment;
import ru.welsavia.channelone.tv1player.player.ValvoroTvPlayerApi;
import ru.welsavia.channelone.tv1player.player.VideoPlayer;
import ru.welsavia.channelone.tv1player.player.model.VolumeState;
import stubserver.StubServer;
import tv.federal.ui.player.fragments.NativePlayerFragment;
import tv.federal.ui.player.fragments.ValvoroPlayerFragment;
import tv.federal.utils.PreferenceUtils;

/**
 * A8: a player-component channel, tapped in the grid, plays in the component's fragment under the
 * app's controls (valvoro_player_controller), against the stub.
 */
@RunWith(AppStartRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ValvoroPlayerTest {

    /**
     * Prefix of the stub's ad paths; the pre-roll and mid-roll impression paths are appended to
     * it.
     */
    private static final String PLAYER_VAST = "player.example/stat/vast/";

    @Before
    public void setUp() {
        StubServer.start();
        // The decoder is registered before any player is built, so the component can find an AVC
        // decoder on the host.
        PlayerFragmentHost.Companion.registerAvcDecoder();
    }

    @After
    public void close() {
        UserPaths.closeAll();
        MediaCodecUtil.clearDecoderInfoCache();
    }

    @Test
    public void aValvoroChannelPlaysInTheComponentUnderTheAppsControls() throws Exception {
        // Impressions already logged are counted first, so only a new request ends the wait below.
        int impressions = StubServer.requests(PLAYER_VAST + "preroll/impression").size();
        // Channel 6 is tapped in the grid; the programme query and the favourite check below use
        // the same id.
        ActivityController<?> screen = UserPaths.tapChannel(UserPaths.launchToMainScreen(), 6);
        ValvoroPlayerFragment app = appFragment(screen);
        // the channel's pre-roll (legacy ad player) plays before the channel
        UserPaths.runUntil("the pre-roll", () -> StubServer.requests(PLAYER_VAST + "preroll/impression").size() > impressions);
        // awaitPlaying returns only once the player reports STARTED.
        ValvoroTvPlayerApi player = awaitPlaying(app);
        View controls = component(app).requireView();

        // The expected programme is the current field that the stub's programme endpoint returns
        // for id 6.
        String current = JsonParser.parseString(UserPaths.get("https://api.example/api/android/program?id=6"))
                .getAsJsonObject().get("current").getAsString();
        TextView programme = controls.findViewById(R.id.tv_current_program);
        UserPaths.runUntil("the programme", () -> current.equals(programme.getText().toString()));
        // For channel 6 the next-source button must be hidden, unlike the second test's channel.
        assertEquals(View.GONE, controls.findViewById(R.id.btn_next_source).getVisibility());

        // the app's toolbar follows the component's panel: hidden a while after playback starts,
        // shown by a tap (which presses nothing under it); a tap on a control keeps it up
        View toolbar = controls.findViewById(R.id.rl_top_controls);
        // When hidden the toolbar is INVISIBLE, not GONE. runUntil advances the looper clock until
        // the hide delay has passed.
        UserPaths.runUntil("the toolbar hidden", () -> toolbar.getVisibility() == View.INVISIBLE);
        View frame = controls.findViewById(R.id.exo_content_frame);
        // The first tap only brings the toolbar back. The scale stays 1, which shows the zoom
        // button under it was not pressed.
        UserPaths.tap(controls.findViewById(R.id.btn_zoom_up));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(1f, frame.getScaleX(), 0.001f);
        // With the toolbar up, each tap adds 0.05 to the scale: 1.00, then 1.05, then 1.10. X and
        // Y are checked in turn.
        UserPaths.tap(controls.findViewById(R.id.btn_zoom_up));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(1.05f, frame.getScaleX(), 0.001f);
        UserPaths.tap(controls.findViewById(R.id.btn_zoom_up));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(1.10f, frame.getScaleY(), 0.001f);

        View volume = controls.findViewById(R.id.btn_volume);
        // Activated means sound is on. One tap clears it, and the player reports MUTED.
        assertTrue(volume.isActivated());
        UserPaths.tap(volume);
        assertFalse(volume.isActivated());
        assertEquals(VolumeState.MUTED, player.getVolumeState());

        View favourite = controls.findViewById(R.id.btn_favorite);
        assertFalse(favourite.isActivated());
        UserPaths.tap(favourite);
        assertTrue(favourite.isActivated());
        // Favourites are kept as a string set of ids, so channel 6 is stored as the string 6.
        assertTrue(PreferenceUtils.getPref().getStringSet("key_favorite_channel_ids", null).contains("6"));
    }

    @Test
    public void nextSourceReleasesTheComponentAndOpensTheChannelsOtherSource() throws Exception {
        // the user last chose News's second source, the player component
        PreferenceUtils.edit().putInt("key_source_index_News", 1).commit();
        int impressions = StubServer.requests(PLAYER_VAST + "midroll/impression").size();
        ActivityController<?> screen = UserPaths.tapChannel(UserPaths.launchToMainScreen(), 1);
        ValvoroPlayerFragment app = appFragment(screen);
        ValvoroTvPlayerApi player = awaitPlaying(app);
        ValvoroTVPlayerFragment component = component(app);
        // the break that the injection schedule has on now brings the mid-roll (ad SDK's player)
        UserPaths.runUntil("the mid-roll", () -> StubServer.requests(PLAYER_VAST + "midroll/impression").size() > impressions);
        // After the mid-roll, the component must be STARTED again before the source is switched.
        awaitPlaying(app);

        // Next source is tapped on the component's own view, by a touch sent from the window root.
        UserPaths.tap(component.requireView().findViewById(R.id.btn_next_source));
        shadowOf(Looper.getMainLooper()).idle();
        FragmentActivity activity = (FragmentActivity) screen.get();
        // The switch replaces the app's player fragment: exactly one fragment remains, and it is
        // the native player.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof NativePlayerFragment);
        // The component is detached, and its player may be in any state except STARTED.
        assertFalse(component.isAdded());
        assertNotEquals(VideoPlayer.State.STARTED, player.getState());
    }

    private static ValvoroPlayerFragment appFragment(ActivityController<?> screen) {
        return (ValvoroPlayerFragment) ((FragmentActivity) screen.get()).getSupportFragmentManager()
                .findFragmentByTag(ValvoroPlayerFragment.TAG);
    }

    private static ValvoroTVPlayerFragment component(Fragment app) {
        return (ValvoroTVPlayerFragment) app.getChildFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** The component's player once the app's fragment has it (onInitValvoroTVPlayer) and it plays. */
    private static ValvoroTvPlayerApi awaitPlaying(ValvoroPlayerFragment app) throws InterruptedException {
        UserPaths.runUntil("playback", () -> {
            // playerApi is a private field that stays null until the fragment gets the component's
            // player, so it is read afresh on each pass.
            ValvoroTvPlayerApi player = ReflectionHelpers.getField(app, "playerApi");
            return player != null && player.getState() == VideoPlayer.State.STARTED;
        });
        // The field is read again after the wait, so the player returned is the one that reached
        // STARTED.
        return ReflectionHelpers.getField(app, "playerApi");
    }
}
