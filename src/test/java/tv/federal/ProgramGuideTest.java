/*
 * Checks the programme tab end to end. The test reaches the main screen from the launcher, selects
 * the programme item, and reads the fragment's WebView through its Robolectric shadow. It then
 * fetches the same page from the stub, finds the Travel section's openPlayer call, and calls the
 * bridge registered as Android from its own thread. The player activity that follows must carry
 * the Travel channel, and closeAll destroys the opened activities after the test.
 */
package tv.federal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import tv.federal.domain.entities.IChannel;
import tv.federal.ui.main.activities.MainActivity;
import tv.federal.ui.player.activities.PlayerContainerActivity;
import tv.federal.ui.program.fragments.ProgramFragment;
import tv.federal.utils.PlayerJSInterface;

/** A9: the programme tab shows the guide page, whose Watch button opens that channel's player. */
@RunWith(AppStartRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ProgramGuideTest {

    @BeforeClass
    public static void startStubServer() {
        StubServer.start();
    }

    @After
    public void close() {
        UserPaths.closeAll();
    }

    @Test
    public void theGuidesWatchButtonOpensThatChannelsPlayer() throws Exception {
        MainActivity main = UserPaths.launchToMainScreen();
        main.findViewById(R.id.menu_program).performClick();
        // The click only schedules the fragment change. Idling the main looper commits it, so
        // findFragmentByTag below finds the fragment instead of returning null.
        shadowOf(main.getMainLooper()).idle();
        ProgramFragment guide = (ProgramFragment) main.getSupportFragmentManager().findFragmentByTag(ProgramFragment.TAG);
        WebView web = guide.requireView().findViewById(R.id.wv_program);
        // The shadow's last loaded URL is what can be checked here; the page body is fetched
        // separately below.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://api.example/program/app/v2/android", url);
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // the page as the stub serves it; the web engine runs the Travel section's Watch button
        // (its onclick) on its own thread, through the bridge the fragment added
        Matcher watch = Pattern.compile("<h3>Travel</h3>.*?Android\\.openPlayer\\((\\d+)\\)", Pattern.DOTALL)
                .matcher(UserPaths.get(url));
        // find must succeed before the thread reads group(1). Without a match, group would throw
        // inside that thread, away from the test.
        assertTrue(watch.find());
        PlayerJSInterface bridge = (PlayerJSInterface) shadowOf(web).getJavascriptInterface("Android");
        // The regex captured only digits, so parseInt gets a non-negative decimal id.
        Thread engine = new Thread(() -> bridge.openPlayer(Integer.parseInt(watch.group(1))));
        engine.start();
        engine.join();

        // The activity start may come after the bridge returns, so the test waits up to 5 seconds
        // on the looper's clock for the next started intent.
        Intent player = AppHost.awaitNextActivity(main, Duration.ofSeconds(5));
        assertEquals(PlayerContainerActivity.class.getName(), player.getComponent().getClassName());
        // The test read only the id from the page, so it checks the channel by its name.
        assertEquals("Travel", ((IChannel) player.getParcelableExtra("key_channel")).getName());
    }
}
