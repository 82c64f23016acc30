// Stand-in for Kodable's readers of plain values (see core/Kodable.kt).
package pro.horovodovodo4ka.kodable.core.defaults

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader

/**
 * Read one JSON string, int or double each.
 */
object StringKodable : IKodable<String> {
    override fun readValue(reader: JsonReader) = reader.readString()
}

object IntKodable : IKodable<Int> {
    override fun readValue(reader: JsonReader) = reader.readInt()
}

object DoubleKodable : IKodable<Double> {
    override fun readValue(reader: JsonReader) = reader.readDouble()
}
