package ru.valvoro.ctc_android_adsdk

/**
 * Removes the ad view from [AdViewer]
 */
internal suspend fun AdViewer.removeViewAfterPlay() {
    // Nothing here suspends; the call only delegates to removeView.
    this.removeView()
}
