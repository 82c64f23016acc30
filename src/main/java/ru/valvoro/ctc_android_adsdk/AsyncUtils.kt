package ru.valvoro.ctc_android_adsdk

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.ctc_android_adsdk.view.TrackAction

/**
 * Awaits the deferreds one after another while [pred] holds for each value; yields the last value
 * awaited (null for an empty list). A lazily made list makes each deferred only when reached.
 */
fun <T> List<Deferred<T>>.pipeAsync(pred: (T) -> Boolean = { true }): Deferred<T?> = GlobalScope.async {
    var last: T? = null
    for (deferred in this@pipeAsync) {
        val value = deferred.await()
        last = value
        if (!pred(value)) break
    }
    last
}

/** Gives [time] to each token and drops the tokens that are done. */
fun process(tokens: MutableList<TrackAction>, time: Double) {
    tokens.toList().forEach { if (!it.process(time)) tokens.remove(it) }
}
