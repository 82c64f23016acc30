package ru.valvoro.ctc_android_adsdk

import com.yandex.mobile.ads.instream.InstreamAdRequestConfiguration
import com.yandex.mobile.ads.instream.InstreamAdLoader
import com.yandex.mobile.ads.instream.model.MediaFile
import com.yandex.mobile.ads.instream.model.b
import com.yandex.mobile.ads.video.models.ad.VideoAd
import com.yandex.mobile.ads.video.models.vmap.AdBreak
import kotlinx.coroutines.withTimeoutOrNull
import ru.valvoro.ctc_android_adsdk.adcontentproviders.YandexVASTContentProvider
import ru.valvoro.extensions.loadAd
import ru.valvoro.models.YandexAd

/**
 *
 * Ads are loaded by [InstreamAdLoader] for the specified [pageId]
 * If loading isn't ended in 5 seconds - null will be returned
 *
 * For every returned VideoAd we create [YandexAd] objects.
 * All of them are grouped by [AdBreak.breakId].
 *
 * Each [AdData] contains [AdBreak] and [YandexAd] just for that [AdBreak]
 *
 * If [adBreakTypesFilter] isn't empty -
 * ad breaks whose id isn't in this list are skipped
 *
 * A content provider is created for the first [AdData] only
 *
 */
internal suspend fun AdViewer.loadAds(
    pageId: String,
    params: Map<String, String>,
    categoryId: String?,
    adBreakTypesFilter: List<String>
) = withTimeoutOrNull(5000L) {
    val configuration = InstreamAdRequestConfiguration.Builder(pageId)
        .setParameters(
            params
        )
        .apply { categoryId?.let { setCategoryId(it) } }
        .build()

    val adLoader = InstreamAdLoader(context)

    val yandexAdList = ArrayList<AdData>()

    // A load failure ends the whole block with null, the same result as the timeout.
    val vmap = try {
        adLoader.loadAd(context, configuration)
    } catch (e: Exception) {
        e.printStackTrace()
        return@withTimeoutOrNull null
    }

    try {
        vmap.adBreaks.forEach { adBreak ->
            val model = adBreak as b
            val mediaFile: MediaFile = model.a().c()
            val inlineAd: VideoAd = model.a().b()
            val at: AdBreak = model.c()

            // An empty filter keeps every break.
            if (adBreakTypesFilter.isNotEmpty() && at.breakId !in adBreakTypesFilter) return@forEach
            var attached = false
            // Groups keep the order in which breaks first appear; ads with a repeated breakId join
            // that group.
            yandexAdList.forEach { yandexAd ->
                if (yandexAd.adBreak.breakId == at.breakId) {
                    yandexAd.listVideoAds.add(YandexAd(inlineAd, mediaFile))
                    attached = true
                }
            }
            if (!attached)
                yandexAdList.add(AdData(at, arrayListOf(YandexAd(inlineAd, mediaFile))))
        }
        // Only the first group becomes a provider; with no groups the block yields null.
        yandexAdList.firstOrNull()?.let {
            return@withTimeoutOrNull YandexVASTContentProvider.create(
                it.listVideoAds,
                context
            )
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
