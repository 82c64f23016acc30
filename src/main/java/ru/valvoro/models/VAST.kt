/*
 * Builds a VAST model from XML text, a DOM node, or a list of YandexAd items. XML text is parsed
 * into a document whose first child goes to the node overload, which reads the version and splits
 * the Ad children by whether they carry a sequence attribute.
 */
package ru.valvoro.models

import java.io.IOException
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Node
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import ru.valvoro.extensions.atXPath
import ru.valvoro.extensions.number
import ru.valvoro.extensions.text
import ru.valvoro.extensions.xpath

class VAST(val version: Double, val pods: List<Pair<String?, Ad?>>, val ads: List<Ad?>) {
    companion object {
        @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
        fun createFromXml(xmlString: String): VAST {
            val factory = DocumentBuilderFactory.newInstance()
            factory.isExpandEntityReferences = false
            try {
                // Turning off external general and parameter entities stops the parser from
                // loading outside resources that the XML refers to.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (e: ParserConfigurationException) {
                // Parser without these features; it is used as is
            }
            val builder = factory.newDocumentBuilder()
            val document = builder.parse(InputSource(StringReader(xmlString)))
            val node = document.firstChild
            return createFromXml(node)
        }

        /**
         * A missing version attribute gives 0.0; each sequenced Ad becomes a pair of its sequence
         * text and the parsed Ad, in document order.
         */
        fun createFromXml(xml: Node) = VAST(
            xml.atXPath("@version")
                ?.number ?: 0.0,
            xml.xpath("Ad[@sequence]")
                .map { (it.atXPath("@sequence")
                    ?.text()) to Ad.createFromXml(it) },
            xml.xpath("Ad[not(@sequence)]")
                .map { Ad.createFromXml(it) }
        )

        fun createFromVmap(adList: List<YandexAd>): VAST {
            val ads = ArrayList<Ad>()
            adList.forEach { ad ->
                ads.add(Ad.createFromAd(ad.videoAd, ad.mediaFile))
            }

            // Items from a YandexAd list carry no version or sequence, so the version is 0.0 and
            // pods stays empty.
            return VAST(0.toDouble(), emptyList(), ads)
        }
    }
}
