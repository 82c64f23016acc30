/*
 * Reads an AdfoxParams from a JSON object by collecting the PUID1, PUID2 and PUID3 keys and
 * skipping every other key. It then requires all three before building the result.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.defaults.IntKodable
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

object AdfoxParamsKodable : IKodable<AdfoxParams> {
    override fun readValue(reader: JsonReader): AdfoxParams {
        var PUID1: Int? = null
        var PUID2: String? = null
        var PUID3: Int? = null

        // Keys match case-sensitively. If a key repeats, the last value read wins.
        reader.iterateObject { key ->
            when (key) {
                "PUID1" -> PUID1 = IntKodable.readValueOrNull(reader)
                "PUID2" -> PUID2 = StringKodable.readValueOrNull(reader)
                "PUID3" -> PUID3 = IntKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // A key that is absent or JSON null leaves its variable null. The !! below then throws if
        // propertyAssert has not, so no AdfoxParams is built with a missing value.
        propertyAssert(PUID1, "PUID1", "ru.valvoro.models.AdfoxParams")
        propertyAssert(PUID2, "PUID2", "ru.valvoro.models.AdfoxParams")
        propertyAssert(PUID3, "PUID3", "ru.valvoro.models.AdfoxParams")

        return AdfoxParams(PUID1!!, PUID2!!, PUID3!!)
    }
}
