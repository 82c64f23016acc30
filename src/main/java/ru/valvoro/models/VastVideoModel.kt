package ru.valvoro.models

/**
 * What a VAST video ad plays and tracks: one linear creative of an inline ad with the chosen
 * media file.
 */
class VastVideoModel(
    val adId: String?,
    val videoUrl: String,
    val trackingEvents: List<TrackingEvent?>,
    val extensions: List<Extension>,
    val impression: List<String>,
    val creativeDuration: Double,
    val videoClicks: List<VideoClick?>,
    val errors: List<String>
)
