package ru.welsavia.channelone.tv1player.entities

import java.util.UUID

/**
 * A DRM scheme, its licence server and optional key request properties as flat key/value pairs.
 */
class DrmInfo(
    val drmSchemeUuid: UUID,
    val drmLicenseUrl: String?,
    val drmKeyRequestProperties: Array<String>?,
    val isMultiSession: Boolean
)
