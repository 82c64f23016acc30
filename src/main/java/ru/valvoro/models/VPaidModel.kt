package ru.valvoro.models

enum class VPaidViewMode(val value: String) { FULLSCREEN("fullscreen") }

/**
 * A VPAID creative: [content] is the URL of its script.
 */
class VPaidModel(
    val content: String,
    val parameters: VPaidParameters,
    val extensions: List<Extension>,
    val videoClicks: List<VideoClick?>,
    val impressions: List<String>,
    val trackingEvents: List<TrackingEvent?>
)
