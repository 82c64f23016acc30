/*
 * Turns the Yandex loader's listener callbacks into one suspending call. A loaded ad resumes the
 * caller, and a failure reason resumes it with an IllegalStateException.
 */
package ru.valvoro.extensions

import android.content.Context
import com.yandex.mobile.ads.instream.InstreamAd
import com.yandex.mobile.ads.instream.InstreamAdLoadListener
import com.yandex.mobile.ads.instream.InstreamAdLoader
import com.yandex.mobile.ads.instream.InstreamAdRequestConfiguration
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Loads the in-stream ad of [configuration]; throws when the loader reports a failure.
 */
suspend fun InstreamAdLoader.loadAd(context: Context, configuration: InstreamAdRequestConfiguration): InstreamAd =
    suspendCancellableCoroutine { continuation ->
        setInstreamAdLoadListener(object : InstreamAdLoadListener {
            override fun onInstreamAdLoaded(instreamAd: InstreamAd) = continuation.resume(instreamAd)
            override fun onInstreamAdFailedToLoad(reason: String) =
                continuation.resumeWithException(IllegalStateException(reason))
        })
        // The listener is set before loading starts, so a result reported at once still reaches
        // the continuation.
        loadInstreamAd(context, configuration)
    }
