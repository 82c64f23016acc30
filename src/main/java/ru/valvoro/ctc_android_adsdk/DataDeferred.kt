/*
 * Builds a coroutine that awaits the viewer's preprocessing result, casts it to a content provider
 * and awaits that provider's data.
 */
package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.interfaces.AdContentProvider

/**
 * Downloads ads data
 */
class DataDeferred(private val viewer: AdViewer) : () -> Deferred<Any?> {
    override operator fun invoke() = GlobalScope.async {
        // A null preprocessing result yields null rather than failing.
        return@async (viewer.preprocessDeferred.await() as AdContentProvider?)
            ?.getData()
            ?.await()
    }
}
