/*
 * Models the typed values an ad can carry in its extension entries and builds them from two
 * sources. One is an XML extension node, chosen by its type attribute; the other is a Yandex media
 * file's skip info. Each subclass wraps one parsed value: times are in seconds, links are parsed
 * into Uri, and flags go through toBool.
 */
package ru.valvoro.models

import android.net.Uri
import org.w3c.dom.Node
import ru.valvoro.ctc_android_adsdk.view.decodeHtmlEntities
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import com.yandex.mobile.ads.instream.model.MediaFile as YandexMediaFile

sealed class Extension {
    class StartTime(val value : Double) : Extension()
    class SkipTime(val value: Double) : Extension()
    class SkipTime2(val value: Double) : Extension()
    class LinkTxt(val value : String) : Extension()
    class IsClickable(val value : Boolean) : Extension()
    class SkipAd(val value : Uri? = null) : Extension()
    class AddClick(val value : Uri) : Extension()
    class FiveSecondPoint(val value : Uri) : Extension()
    class Exclusive(val value : Boolean) : Extension()
    class CloseAct(val value : Boolean) : Extension()
    class AdTitle(val value : String) : Extension()
    class CustomTracking(val value : Uri) : Extension()

    companion object {
        fun createFromXml(node: Node): Extension? {
            // A node without a type attribute, or without any child, produces no extension.
            val type = node.atXPath("@type")?.text()?.trim() ?: return null
            val firstChild = node.firstChild ?: return null
            // Only the first child's text is read. Missing text becomes an empty string, which
            // timeInterval turns into 0.0 and toBool into false.
            val value = firstChild.text()?.trim() ?: ""

            // Type names are matched exactly and case-sensitively. Unknown types return null so
            // callers can skip them.
            return when (type) {
                "skipTime" -> SkipTime(value.timeInterval() ?: 0.0)
                "skipTime2" -> SkipTime2(value.timeInterval() ?: 0.0)
                "CustomTracking" -> CustomTracking(Uri.parse(value))
                "exclusive" -> Exclusive(value.toBool())
                "closeAct" -> CloseAct(value.toBool())
                "AdTitle" -> AdTitle(value.decodeHtmlEntities())
                "linkTxt" -> LinkTxt(value.decodeHtmlEntities())
                "fiveSecondPoint" -> FiveSecondPoint(Uri.parse(value))
                "isClickable" -> IsClickable(value.toBool())
                "skipAd" -> SkipAd(Uri.parse(value))
                "addClick" -> AddClick(Uri.parse(value))
                "startTime" -> StartTime(value.timeInterval() ?: 0.0)
                else -> null
            }
        }

        fun createFromMediaFile(mediaFile: YandexMediaFile) : List<Extension> {
            val extensions = mutableListOf<Extension>()

            if (mediaFile.skipInfo.isSkippable) {
                // A skippable file gets a SkipAd that carries no link.
                extensions.add(Extension.SkipAd())
            }

            // The offset is in milliseconds and becomes seconds, so 5000 gives SkipTime(5.0). A
            // zero or negative offset adds nothing, so a skippable file may carry only SkipAd.
            if (mediaFile.skipInfo.skipOffset > 0) {
                extensions.add(Extension.SkipTime(
                    (mediaFile.skipInfo.skipOffset.toDouble() / 1000.0)
                ))
            }

            return extensions
        }
    }
}
