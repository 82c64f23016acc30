package tv.federal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import tv.federal.data.models.ChannelListItem;
import tv.federal.data.responses.Channel;
import tv.federal.data.responses.Channels;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.channels.adapters.ChannelsRVAdapter;
import tv.federal.ui.main.activities.MainActivity;
import tv.federal.ui.player.fragments.NativePlayerFragment;
import tv.federal.utils.AdUtils;
import tv.federal.utils.PreferenceKeys;
import tv.federal.utils.PreferenceUtils;

/** A2, A3, A6: the splash interstitial, the channel grid, the exit interstitial, against the stub. */
@RunWith(AppStartRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ChannelsTest {

    private static final int FAVOURITES = Integer.MAX_VALUE;
    private static final int ALL = Integer.MAX_VALUE - 1;

    @BeforeClass
    public static void startStubServer() {
        StubServer.start();
    }

    @Test
    public void theSplashWaitsForItsInterstitialThenOpensTheMainScreen() throws Exception {
        Activity splash = AppHost.startLauncherActivity();
        long start = SystemClock.uptimeMillis();
        Intent next = AppHost.awaitNextActivity(splash, Duration.ofMinutes(5));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the served first_ad is AFTER_SPLASH and no_ads is not owned: the main screen opens once the
        // ad is done with, here when AdMob gives up loading it (60 s)
        assertTrue(SystemClock.uptimeMillis() - start >= 60000);
        // it counts as the last interstitial, from which the exit ads' time runs
        assertTrue(PreferenceUtils.getPref().getLong(PreferenceKeys.KEY_LAST_AD_TIME, 0) > 0);
        assertTrue(AppHost.start(next) instanceof MainActivity);
    }

    @Test
    public void theSplashGoesOnWhenItsInterstitialFailedBeforeTheChannelsCame() throws Exception {
        // the channel list's request waits (Rx's io scheduler on the test's clock) until AdMob has
        // given up on the ad (60 s)
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            Activity splash = AppHost.startLauncherActivity();
            assertNull(AppHost.awaitNextActivity(splash, Duration.ofSeconds(90)));
            io.triggerActions();
            Intent next = AppHost.awaitNextActivity(splash, Duration.ofSeconds(10));
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void chipsFilterTheGridAndFavouritesComeAndGoFromThePlayer() throws Exception {
        ActivityController<Activity> main = AppScreens.openMainScreen();
        // all: the channels, the banner rows after the second grid row and at the end (unpaid)
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "first_ad_banner", "7", "8", "second_ad_banner"), grid(main));
        chip(main, 2).performClick();
        assertEquals(List.of("2", "4", "first_ad_banner", "second_ad_banner"), grid(main));
        chip(main, FAVOURITES).performClick();
        assertEquals(List.of(), grid(main));
        assertHint(main, true);

        chip(main, ALL).performClick();
        ActivityController<Activity> player = AppScreens.tapChannel(main, 3);
        player.get().findViewById(R.id.btn_favorite).performClick();
        AppScreens.back(player, main);
        chip(main, FAVOURITES).performClick();
        assertEquals(List.of("3", "first_ad_banner", "second_ad_banner"), grid(main));
        assertHint(main, false);

        // a new main screen keeps the chosen chip and the favourite; the player takes it away again
        main = AppHost.open(main.get().getIntent());
        assertEquals(List.of("3", "first_ad_banner", "second_ad_banner"), grid(main));
        player = AppScreens.tapChannel(main, 3);
        View favourite = player.get().findViewById(R.id.btn_favorite);
        assertTrue(favourite.isActivated());
        favourite.performClick();
        AppScreens.back(player, main);
        assertEquals(List.of(), grid(main));
        assertHint(main, true);
    }

    @Test
    public void backFromThePlayerAsksForTheExitAdOnlyOnceItsTimeHasCome() throws Exception {
        ActivityController<Activity> main = AppScreens.openMainScreen();
        long splashAd = PreferenceUtils.getPref().getLong(PreferenceKeys.KEY_LAST_AD_TIME, 0);
        // within the served 300 s of the splash's ad, Back closes the player as it is
        assertFalse(backAsksForAd(AppScreens.tapChannel(main, 1)));
        assertEquals(splashAd, PreferenceUtils.getPref().getLong(PreferenceKeys.KEY_LAST_AD_TIME, 0));
        main.restart().start().resume();
        // 301 s after the last ad, the player is taken down for the ad (which cannot load here, so
        // the screen closes), and that ad becomes the last one
        PreferenceUtils.edit().putLong(PreferenceKeys.KEY_LAST_AD_TIME, splashAd - 301000).commit();
        assertTrue(backAsksForAd(AppScreens.tapChannel(main, 1)));
        assertTrue(PreferenceUtils.getPref().getLong(PreferenceKeys.KEY_LAST_AD_TIME, 0) >= splashAd);
    }

    @Test
    public void afterChannelModeShowsTheFirstExitAdAtOnceAndSubscriptionChannelsNone() throws Exception {
        Channels channels = MainScreenHost.channels();
        // a new run (the flag is a static, true at each start) in which the splash stored first_ad 1
        // (AFTER_CHANNEL); an ad was shown just now
        AdUtils.setNeedToShowAdByFirstAdFlag();
        PreferenceUtils.edit().putString(PreferenceKeys.KEY_FIRST_AD, "AFTER_CHANNEL")
                .putLong(PreferenceKeys.KEY_TIME_TO_SHOW_AD, 300)
                .putLong(PreferenceKeys.KEY_LAST_AD_TIME, System.currentTimeMillis()).commit();
        IChannel news = AppScreens.channel(channels, 1);
        assertTrue("the run's first exit", backAsksForAd(AppScreens.openPlayer(news, channels)));
        assertFalse("the next one", backAsksForAd(AppScreens.openPlayer(news, channels)));
        PreferenceUtils.edit().putLong(PreferenceKeys.KEY_LAST_AD_TIME, 0).commit();
        IChannel paid = channels.getSettings().getSubscriptions().get(1).getChannels().get(0);
        assertFalse("a subscription channel", backAsksForAd(AppScreens.openPlayer(paid, channels)));
        // a channel left without sources opens nothing, and Back closes it
        ActivityController<Activity> empty = AppScreens.openPlayer(
                new Channel(9, "Empty", news.getLogo(), List.of(), news.getCategoryID()), channels);
        empty.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(empty.get().isFinishing());
    }

    /** Back on the player: whether it was taken down for an ad (else it closes as it is). */
    private static boolean backAsksForAd(ActivityController<Activity> player) {
        player.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.get().isFinishing());
        List<?> fragments = ((FragmentActivity) player.get()).getSupportFragmentManager().getFragments();
        boolean ad = fragments.isEmpty();
        assertTrue(ad || fragments.get(0) instanceof NativePlayerFragment);
        player.pause().stop().destroy();
        return ad;
    }

    private static View chip(ActivityController<Activity> main, int categoryId) {
        View chip = main.get().findViewById(R.id.cg_categories).findViewById(categoryId);
        assertNotNull(chip);
        return chip;
    }

    private static void assertHint(ActivityController<Activity> main, boolean shown) {
        TextView label = main.get().findViewById(R.id.tv_label);
        assertEquals(shown, label.getVisibility() == View.VISIBLE);
        if (shown)
            assertEquals(main.get().getString(R.string.fragment_channels_add_favorites), label.getText().toString());
    }

    /** The grid's items: channel ids and banner rows. */
    private static List<String> grid(ActivityController<Activity> main) {
        ChannelsRVAdapter adapter = (ChannelsRVAdapter) ((RecyclerView) main.get().findViewById(R.id.rv_channels)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ChannelListItem item = adapter.getItem(i);
            items.add(item instanceof IChannel ? String.valueOf(((IChannel) item).getId()) : item.getItemType().name());
        }
        return items;
    }
}
