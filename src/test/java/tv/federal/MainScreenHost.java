package tv.federal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import tv.federal.data.responses.Channels;
import tv.federal.di.services.BillingService;
import tv.federal.di.services.CoreServices;
import tv.federal.ui.main.activities.MainActivity;
import tv.federal.utils.Utils;

/**
 * Opens the main screen as the splash does once it has the channel list (LaunchTest follows the
 * splash itself). The splash's wait is left out: AdMob gives up on an ad after 60 s of the main
 * looper's clock.
 */
final class MainScreenHost {

    private MainScreenHost() {
    }

    /** The channel list from the app's API (the stub), its subscriptions handed to billing. */
    static Channels channels() {
        Context context = RuntimeEnvironment.getApplication();
        CoreServices core = new CoreServices();
        BaseApplication.getAppComponent().inject(core);
        Channels channels = core.getApiService().getApi().getChannels(Utils.getFirstInstallTime(context),
                Utils.getAppLaunchNumber(), Utils.getDeviceId(), Utils.getWatchTime()).blockingFirst();
        BillingService.getInstance().setSubscriptionsResponse(channels.getSettings().getSubscriptions());
        return channels;
    }

    static Intent mainIntent(Channels channels) {
        return MainActivity.getStartIntent(RuntimeEnvironment.getApplication(), channels, -1);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
