/*
 * Models a VAST ad, either a Wrapper that points to another VAST document or an InLine that
 * carries the ad itself. An ad is built from an XML node by createFromXml, or from an SDK VideoAd
 * and MediaFile pair by createFromAd. plusAssign then folds a Wrapper's tracking lists, extensions
 * and first linear creative into another ad. It does this by appending to that ad's mutable lists
 * in place and taking over the wrapper's uuid.
 */
package ru.valvoro.models

import com.yandex.mobile.ads.instream.model.MediaFile
import com.yandex.mobile.ads.video.models.ad.VideoAd
import java.util.UUID
import org.w3c.dom.Node
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

/**
 * The list fields are mutable so that plusAssign can append into them in place. uuid is a var
 * because each merge overwrites it with the merged wrapper's uuid.
 */
open class Ad(
    val ID: String?,
    val adSystem: String?,
    val impression: MutableList<String>,
    val errors: MutableList<String>,
    val creatives: List<Creative>,
    val extensions: MutableList<Extension>,
    var uuid: String = UUID.randomUUID().toString(),
    val unwrappedLinks: MutableList<String> = arrayListOf()
) {
    class Wrapper(
        id: String?,
        adSystem: String?,
        impression: MutableList<String>,
        errors: MutableList<String>,
        creatives: List<Creative>,
        extensions: MutableList<Extension>,
        uuid: String = UUID.randomUUID().toString(),
        unwrappedLinks: MutableList<String> = arrayListOf(),
        val referenceUri: String,
    ) : Ad(id, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks)

    class InLine(
        id: String?,
        adSystem: String?,
        impression: MutableList<String>,
        errors: MutableList<String>,
        creatives: List<Creative>,
        extensions: MutableList<Extension>,
        uuid: String = UUID.randomUUID().toString(),
        unwrappedLinks: MutableList<String> = arrayListOf(),
        val adTitle: String?,
        val description: String?
    ) : Ad(id, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks)

    /**
     * Every Linear creative of this ad is combined, through Creative.Linear's own plusAssign, with
     * only the wrapper's first Linear; if the wrapper has none, creatives are left alone. For
     * example, two Linears here and three in the wrapper means both of ours take the wrapper's
     * first one. Merging a chain of wrappers one by one collects their referenceUris in call order
     * and leaves the uuid of the last one merged.
     */
    operator fun plusAssign(ad: Wrapper) {
        impression.addAll(ad.impression)
        errors.addAll(ad.errors)
        extensions.addAll(ad.extensions)
        creatives.filterIsInstance<Creative.Linear>().forEach { currentLinear ->
            ad.creatives.filterIsInstance<Creative.Linear>().firstOrNull()?.let {
                currentLinear += it
            }
        }
        unwrappedLinks.add(ad.referenceUri)
        uuid = ad.uuid
    }

    companion object {
        /**
         * The Wrapper branch is tested first, so a node holding both Wrapper and InLine yields a
         * Wrapper; a node holding neither yields null. ID comes from the id attribute of the
         * element that contains Wrapper or InLine.
         */
        fun createFromXml(node: Node): Ad? {
            val wrapper = node.atXPath("Wrapper")
            val inline = node.atXPath("InLine")

            if (wrapper != null) {
                val ID = wrapper.atXPath("../@id")?.text()
                val adSystem: String? = wrapper.atXPath("AdSystem")?.text()
                val impression: MutableList<String> = mutableListOf()
                val errors: MutableList<String> = mutableListOf()
                val creatives: List<Creative> = wrapper.xpath("Creatives/Creative").mapNotNull { Creative.createFromXml(it) }.toMutableList()
                val extensions: MutableList<Extension> = mutableListOf()
                val uuid = UUID.randomUUID().toString()
                val unwrappedLinks: MutableList<String> = mutableListOf()

                // Impression texts are trimmed and blank ones dropped, while NoBannerError texts
                // are trimmed but kept even when blank. Extensions and creatives that fail to
                // parse are silently skipped.
                impression.addAll(wrapper.xpath("Impression").mapNotNull { it.text()?.trim() }.filter { it.isNotBlank() })
                errors.addAll(wrapper.xpath("NoBannerError").mapNotNull { it.text()?.trim() })
                extensions.addAll(wrapper.xpath("Extensions/Extension").mapNotNull { Extension.createFromXml(it) })

                // A Wrapper with no VASTAdTagURI text leads nowhere, so it is no usable ad.
                val referenceUri = wrapper.atXPath("VASTAdTagURI")?.text() ?: return null

                return Wrapper(ID, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks, referenceUri)
            } else if (inline != null) {
                val ID: String? = inline.atXPath("../@id")?.text()
                val adSystem: String? = inline.atXPath("AdSystem")?.text()
                val impression: MutableList<String> = mutableListOf()
                val errors: MutableList<String> = mutableListOf()
                val creatives: List<Creative> = inline.xpath("Creatives/Creative").mapNotNull { Creative.createFromXml(it) }.toMutableList()
                val extensions: MutableList<Extension> = mutableListOf()
                val uuid = UUID.randomUUID().toString()
                val unwrappedLinks: MutableList<String> = mutableListOf()

                // Same filtering as the Wrapper branch; the InLine branch has no required element,
                // so once InLine is found it never returns null.
                impression.addAll(inline.xpath("Impression").mapNotNull { it.text()?.trim() }.filter { it.isNotBlank() })
                errors.addAll(inline.xpath("NoBannerError").mapNotNull { it.text()?.trim() })
                extensions.addAll(inline.xpath("Extensions/Extension").mapNotNull { Extension.createFromXml(it) })

                val adTitle = inline.atXPath("AdTitle")?.text()
                val description = inline.atXPath("Description")?.text()

                return InLine(ID, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks, adTitle, description)
            }
            return null
        }

        /**
         * ID is a fresh random UUID rather than anything read from the VideoAd, and uuid is a
         * second, independent one. A missing "impression" or "error" key in trackingEvents just
         * leaves that list empty.
         */
        fun createFromAd(ad: VideoAd, mediaFile: MediaFile): InLine {
            val ID = UUID.randomUUID().toString()
            val adTitle = ad.adTitle
            val description = ad.description
            val adSystem = ad.adSystem

            val impression = mutableListOf<String>()
            val errors = mutableListOf<String>()
            val creatives = mutableListOf<Creative>()
            val extensions = mutableListOf<Extension>()
            val unwrappedLinks = mutableListOf<String>()
            val uuid = UUID.randomUUID().toString()

            ad.trackingEvents["impression"]?.let {
                impression.addAll(it)
            }

            ad.trackingEvents["error"]?.let {
                errors.addAll(it)
            }

            ad.creatives.forEach {
                // Creatives that createFromCreative cannot convert come back null and are dropped.
                creatives.addAll(listOfNotNull(Creative.createFromCreative(it)))
            }

            extensions.addAll(Extension.createFromMediaFile(mediaFile))

            return InLine(ID, adSystem, impression, errors, creatives, extensions, uuid, unwrappedLinks, adTitle, description)
        }
    }
}
