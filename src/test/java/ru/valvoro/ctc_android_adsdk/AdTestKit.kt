package ru.valvoro.ctc_android_adsdk

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.widget.FrameLayout
import java.nio.file.Files
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.interfaces.Player
import ru.valvoro.interfaces.PlayerListener
import stubserver.StubServer

/** The content player's side, as an app joins it to the ad controller. */
class TestPlayer : Player {
    override val listeners = MulticastDelegate<PlayerListener>()
    override var canPlay = true
    val points = mutableListOf<Double>()

    override fun onAdControllerReady(controller: AdController, points: List<Double>) {
        this.points += points
    }
}

/** An activity whose content view is the ads' inline view, a player and its ad controller. */
class AdRig {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val container = FrameLayout(activity).also { activity.setContentView(it) }
    val settings = VastSettings { container }
    val player = TestPlayer()
    val controller = AdController.create(player, settings)

    /** Reads [manifest] (a data file of vast.example) into the controller. */
    fun initialize(manifest: String) =
        controller.initialize(String(Files.readAllBytes(StubServer.data("vast.example/$manifest"))))

    /** The tracking pixels of vast.example hit so far whose name starts with [prefix]. */
    fun pixels(prefix: String) = StubServer.requests("vast.example/px/$prefix").map { it.path.substringAfter("/px/") }

    /** The requests of vast.example to [path]. */
    fun fetches(path: String) = StubServer.requests("vast.example/$path")

    /** Runs the main looper, moving the clock on by [stepMs] each turn, until [done] holds. */
    fun waitUntil(what: String, timeoutMs: Long = 20000, stepMs: Long = 100, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(10)
        }
    }

    /** Accepts the confirmation to open a site, which the installed browser then shows. */
    fun confirmAndOpen(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        shadowOf(activity.packageManager).addResolveInfoForIntent(intent,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        waitUntil("the confirmation") { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(intent.data, shadowOf(activity).nextStartedActivity?.data)
    }
}
