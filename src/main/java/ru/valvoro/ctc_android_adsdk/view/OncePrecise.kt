/*
 * Runs its action once, when playback time reaches the target within delta.
 */
package ru.valvoro.ctc_android_adsdk.view

class OncePrecise(private val targetTime: Double, private val delta: Double, private val action: () -> Unit) :
    TrackAction {

    override fun process(time: Double): Boolean {
        // Outside the window keep waiting; target 10.0, delta 0.5 fires at 9.6.
        if (targetTime > time + delta || targetTime < time - delta) {
            return true
        }
        action.invoke()
        return false
    }
}
