package tv.federal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;
import tv.federal.ui.player.fragments.WebviewPlayerFragment;

/** A7: a web-view channel, tapped in the grid, plays its page in the player screen's WebView. */
@RunWith(AppStartRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WebviewPlayerTest {

    @BeforeClass
    public static void startStubServer() {
        StubServer.start();
    }

    @After
    public void close() {
        UserPaths.closeAll();
    }

    @Test
    public void aWebviewChannelLoadsItsPageWithJavaScriptAndBackLeavesThePageThenThePlayer() throws Exception {
        FragmentActivity player = (FragmentActivity) UserPaths.tapChannel(UserPaths.launchToMainScreen(), 4).get();
        WebviewPlayerFragment fragment = (WebviewPlayerFragment) player.getSupportFragmentManager().findFragmentByTag(WebviewPlayerFragment.TAG);
        WebView web = fragment.requireView().findViewById(R.id.webView);
        assertEquals("https://streams.example/web/4.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // the page went on to another page (the engine's history): back returns to it first
        ShadowWebView engine = shadowOf(web);
        engine.pushEntryToHistory("https://streams.example/web/4.html");
        engine.pushEntryToHistory("https://streams.example/web/5.html");
        player.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, engine.getGoBackInvocations());
        assertFalse(player.isFinishing());

        // then the presenter's rule: a web-view source carries an ad, but the splash showed one
        // less than the server's interval ago, so the player screen just closes
        player.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }
}
