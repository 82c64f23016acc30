/*
 * Groups width, height, bitrate, view mode and creative data, which defaults empty.
 */
package ru.valvoro.models

data class VPaidParameters(
    val width: Int,
    val height: Int,
    val bitrate: Double,
    val vpaidViewMode: VPaidViewMode,
    val creativeData: String = ""
)
