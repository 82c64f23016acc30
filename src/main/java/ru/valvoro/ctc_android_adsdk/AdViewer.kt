package ru.valvoro.ctc_android_adsdk

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.MraidSettings
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.ctc_android_adsdk.view.VASTHolderView
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.NoBannerAdMeta
import ru.valvoro.interfaces.adstate.NoBannerMeta
import ru.valvoro.models.VAST

/**
 * One ad request of a roll: [url] is a VAST document, or
 * yandex://instream?page_id=..[&category_id=..][&ad_breaks=preroll,midroll][&other=params] for
 * Yandex in-stream ads. Nothing is fetched until a step is asked for, and each step runs once:
 * getTrackingData fetches and reads the ad, step1ForAdCheck prepares its view, step2ForAdCheck
 * asks the view what it holds, processAdCheck makes that the check's result (NoBannerMeta when
 * there is nothing to play). playAd lays the view over settings.inlineView, plays it and takes it
 * away.
 */
class AdViewer(private val settings: AdSettings, private val url: String) {

    internal val context: Context
        get() = (settings.inlineView() as View).context

    /** The ad's content provider (null when none could be had). */
    internal val preprocessDeferred: Deferred<Any?> by lazy { GlobalScope.async { contentProvider() } }

    private val dataDeferred by lazy { DataDeferred(this)() }

    private var step1: Deferred<AdView?>? = null

    /** The prepared ad view, whose play() plays the ad. */
    internal val prePlayDeferred: Deferred<AdView?> by lazy {
        GlobalScope.async { step1ForAdCheck(dataDeferred.await()).await() }
    }

    @Volatile
    private var adView: AdView? = null
    @Volatile
    private var shown = false

    private val check by lazy {
        GlobalScope.async<AdMeta?> {
            val data = getTrackingData().await()
            val view = step1ForAdCheck(data).await()
            processAdCheck(step2ForAdCheck(data, view).await(), data).await()
        }
    }

    private val play by lazy {
        GlobalScope.async {
            if (prepareAd().await() is NoBannerAdMeta) return@async
            withContext(Dispatchers.Main) {
                (adView as? View)?.let { (settings.inlineView() as ViewGroup).addView(it) }
                shown = true
            }
            try {
                PlayDeferred(this@AdViewer)().await()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            removeViewAfterPlay()
        }
    }

    /** The ad's data (a VAST), or null when it could not be had. */
    fun getTrackingData(): Deferred<Any?> = dataDeferred

    @Synchronized
    fun step1ForAdCheck(data: Any?): Deferred<AdView?> = step1 ?: GlobalScope.async {
        data ?: return@async null
        withContext(Dispatchers.Main) { VASTHolderView(context).apply { prepare(data, settings) } }
            .also { adView = it }
    }.also { step1 = it }

    fun step2ForAdCheck(data: Any?, view: AdView?): Deferred<AdMeta?> = GlobalScope.async { view?.getMeta() }

    /** NoBannerMeta when there is nothing to play; its view is then dropped. */
    fun processAdCheck(meta: AdMeta?, data: Any?): Deferred<AdMeta> = GlobalScope.async {
        val result = meta.takeIf { data != null } ?: NoBannerMeta
        if (result is NoBannerAdMeta) removeView()
        result
    }

    fun prepareAd(): Deferred<AdMeta?> = check

    fun playAd(): Deferred<Unit> = play

    fun cancel() {
        check.cancel()
        play.cancel()
        removeView()
    }

    /** Lays a playing ad back over the inline view, when the app has put a new one in place. */
    fun restoreAd() = onMain {
        val view = adView as? View ?: return@onMain
        val container = settings.inlineView() as? ViewGroup ?: return@onMain
        if (shown && view.parent !== container) {
            (view.parent as? ViewGroup)?.removeView(view)
            container.addView(view)
        }
    }

    fun removeView() {
        val view = adView ?: return
        adView = null
        shown = false
        onMain {
            ((view as? View)?.parent as? ViewGroup)?.removeView(view as View)
            view.release()
        }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }

    private suspend fun contentProvider(): AdContentProvider? {
        val uri = Uri.parse(url)
        if (uri.scheme == "yandex") {
            val keys = listOf("page_id", "category_id", "ad_breaks")
            return loadAds(
                uri.getQueryParameter("page_id") ?: "",
                (uri.queryParameterNames - keys).associateWith { uri.getQueryParameter(it) ?: "" },
                uri.getQueryParameter("category_id"),
                uri.getQueryParameter("ad_breaks")?.split(',').orEmpty()
            )
        }
        return object : AdContentProvider {
            override fun getData() = GlobalScope.async<Any?> {
                try {
                    VAST.createFromXml(NetworkManagerImpl.getData(url, (settings as? MraidSettings)?.forceHttps == true))
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }
        }
    }
}
