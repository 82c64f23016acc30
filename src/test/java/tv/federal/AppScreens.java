package tv.federal;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tv.federal.data.responses.Channels;
import tv.federal.data.responses.NativeSource;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.channels.adapters.ChannelsRVAdapter;
import tv.federal.ui.player.activities.PlayerContainerActivity;

/** The screens a user passes on the way to a channel (splash, main screen, player), with their lifecycles. */
final class AppScreens {

    private AppScreens() {
    }

    /** The main screen as the splash opens it. */
    static ActivityController<Activity> openMainScreen() throws Exception {
        Activity splash = AppHost.startLauncherActivity();
        Intent next = AppHost.awaitNextActivity(splash, Duration.ofMinutes(5));
        assertNotNull("the splash opened no screen", next);
        return AppHost.open(next);
    }

    /** Taps the channel's logo in the grid; the main screen goes to the background. */
    static ActivityController<Activity> tapChannel(ActivityController<Activity> main, int channelId) throws Exception {
        RecyclerView grid = main.get().findViewById(R.id.rv_channels);
        ChannelsRVAdapter adapter = (ChannelsRVAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) instanceof IChannel && ((IChannel) adapter.getItem(i)).getId() == channelId) {
                grid.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_logo).performClick();
                Intent next = shadowOf(main.get()).getNextStartedActivity();
                assertNotNull("the channel opened no screen", next);
                main.pause().stop();
                return AppHost.open(next);
            }
        }
        throw new AssertionError("channel " + channelId + " not in the grid");
    }

    /** Back on the player; once it finishes, it is destroyed and the main screen comes back. */
    static void back(ActivityController<Activity> player, ActivityController<Activity> main) {
        player.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        if (player.get().isFinishing()) {
            player.pause().stop().destroy();
            main.restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static IChannel channel(Channels channels, int id) {
        for (IChannel channel : channels.getChannels())
            if (channel.getId() == id)
                return channel;
        throw new AssertionError("no channel " + id);
    }

    static NativeSource nativeSource(IChannel channel) {
        return (NativeSource) channel.getSources().get(0);
    }

    /** The player as the app starts it for a channel (PlayerContainerActivity.startPlayer). */
    static ActivityController<Activity> openPlayer(IChannel channel, Channels channels) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerContainerActivity.startPlayer(host, channel, channels.getSettings().getStats());
        return AppHost.open(shadowOf(host).getNextStartedActivity());
    }
}
