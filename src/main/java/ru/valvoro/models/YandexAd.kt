package ru.valvoro.models

import com.yandex.mobile.ads.instream.model.MediaFile
import com.yandex.mobile.ads.video.models.ad.VideoAd

/**
 * One in-stream video ad of an ad break and the media file chosen for it.
 */
class YandexAd(val videoAd: VideoAd, val mediaFile: MediaFile)
