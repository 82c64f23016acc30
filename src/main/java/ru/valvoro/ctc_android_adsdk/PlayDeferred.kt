/*
 * Plays the ads once the viewer's pre-play result is ready.
 */
package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Play video ads
 */
class PlayDeferred(private val viewer: AdViewer) : () -> Deferred<Unit?> {
    override operator fun invoke() = GlobalScope.async {
        // A null result skips playback and yields null.
        return@async viewer.prePlayDeferred.await()
            ?.play()
    }
}
