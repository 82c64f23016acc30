package ru.valvoro.ctc_android_adsdk

import com.yandex.mobile.ads.video.models.vmap.AdBreak
import ru.valvoro.models.YandexAd

/** The in-stream ads of one ad break. */
data class AdData(val adBreak: AdBreak, val listVideoAds: ArrayList<YandexAd>)
