/*
 * Wraps an action that runs on every time update and never finishes.
 */
package ru.valvoro.ctc_android_adsdk.view

class Any(private val action: (Double) -> Unit) : TrackAction {
    override fun process(time: Double): Boolean {
        action.invoke(time)
        return true
    }
}
