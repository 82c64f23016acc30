/*
 * Reads a JSON object into a SirenStream from its "protocol" and "url" string properties, skipping
 * every other key, and checks both with propertyAssert before building the result.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

object SirenStreamKodable : IKodable<SirenStream> {
    override fun readValue(reader: JsonReader): SirenStream {
        var protocol: String? = null; var url: String? = null;

        // Keys may arrive in any order; if one repeats, its last value is kept.
        reader.iterateObject { property ->
            when(property) {
                "protocol" -> { protocol = StringKodable.readValueOrNull(reader) }
                "url" -> { url = StringKodable.readValueOrNull(reader) }
                else -> reader.skipValue()
            }
        }

        protocol.propertyAssert("protocol", "ru.valvoro.models.SirenStream")
        url.propertyAssert("url", "ru.valvoro.models.SirenStream")

        // The !! casts rely on the propertyAssert checks above for both properties.
        return SirenStream(
            protocol = protocol!!,
            url      = url!!)
    }
}
