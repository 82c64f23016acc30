package ru.valvoro.ctc_android_adsdk

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.interfaces.Player
import ru.valvoro.interfaces.PlayerListener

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

    /** Runs the main looper, moving the clock on by [stepMs] each turn, until [done] holds. */
    fun waitUntil(what: String, timeoutMs: Long = 15000, stepMs: Long = 50, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(10)
        }
    }
}
