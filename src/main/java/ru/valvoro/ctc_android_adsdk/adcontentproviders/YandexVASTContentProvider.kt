package ru.valvoro.ctc_android_adsdk.adcontentproviders

import android.content.Context
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import ru.valvoro.interfaces.AdContentProvider
import ru.valvoro.models.VAST
import ru.valvoro.models.YandexAd

/**
 * Yandex in-stream ads given as a VAST, so that they play like any other.
 */
class YandexVASTContentProvider private constructor(private val ads: List<YandexAd>) : AdContentProvider {

    override fun getData() = GlobalScope.async<Any?> { VAST.createFromVmap(ads) }

    companion object {
        fun create(ads: List<YandexAd>, context: Context): AdContentProvider = YandexVASTContentProvider(ads)
    }
}
