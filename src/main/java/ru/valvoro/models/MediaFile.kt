/*
 * Builds the SDK's MediaFile from either a VAST MediaFile node or a Yandex SDK media file, and
 * both go through one classification. XML size and bitrate attributes that are missing or not
 * numeric give 0.0.
 */
package ru.valvoro.models

import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.number
import ru.valvoro.extensions.text
import com.yandex.mobile.ads.video.models.ad.MediaFile as YandexMediaFile

enum class AdMediaFileType { VIDEO, VPAID, MRAID, NOT_SUPPORTED }

class MediaFile(
    val url: String,
    val fileType: AdMediaFileType,
    val width: Double,
    val height: Double,
    val bitrate: Double
) {
    companion object {
        /**
         * A VAST MediaFile: apiFramework VPAID or MRAID names the creative's kind, otherwise a
         * video MIME type is a video; anything else is not supported.
         */
        fun createFromXml(node: Node) = MediaFile(
            node.text()?.trim() ?: "",
            fileType(node.atXPath("@type")?.text(), node.atXPath("@apiFramework")?.text()),
            node.atXPath("@width")?.number ?: 0.0,
            node.atXPath("@height")?.number ?: 0.0,
            node.atXPath("@bitrate")?.number ?: 0.0
        )

        fun createFromMediaFile(mediaFile: YandexMediaFile) = MediaFile(
            mediaFile.uri,
            fileType(mediaFile.mimeType, null),
            mediaFile.width.toDouble(),
            mediaFile.height.toDouble(),
            mediaFile.bitrate.toDouble()
        )

        /**
         * apiFramework wins, case-insensitively: "vpaid" gives VPAID whatever the type. Otherwise
         * " video/mp4" is VIDEO after trimming, but "Video/MP4" is NOT_SUPPORTED because the
         * prefix test is case-sensitive. Yandex files pass no apiFramework, so they can only be
         * VIDEO or NOT_SUPPORTED.
         */
        private fun fileType(type: String?, apiFramework: String?) = when {
            apiFramework.equals("VPAID", true) -> AdMediaFileType.VPAID
            apiFramework.equals("MRAID", true) -> AdMediaFileType.MRAID
            type?.trim()?.startsWith("video/") == true -> AdMediaFileType.VIDEO
            else -> AdMediaFileType.NOT_SUPPORTED
        }
    }
}
