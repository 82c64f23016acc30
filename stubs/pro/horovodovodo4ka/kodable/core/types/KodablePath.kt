// Stand-in for Kodable's paths (see core/Kodable.kt): where in a document the value to read lies.
package pro.horovodovodo4ka.kodable.core.types

import pro.horovodovodo4ka.kodable.core.KodableException
import pro.horovodovodo4ka.kodable.core.json.JsonReader

/**
 * Dot-separated steps from the document's root: an object key, or an array index in brackets,
 * e.g. "data.ads" or "channels[2].ads".
 */
class KodablePath(private val path: String) {
    private val steps = path.split('.', '[', ']').filter { it.isNotEmpty() }

    /** Moves the reader to the value at this path. */
    fun go(reader: JsonReader) {
        val gson = reader.gson
        for (step in steps) {
            val index = step.toIntOrNull()
            if (index != null) {
                gson.beginArray()
                repeat(index) { if (gson.hasNext()) gson.skipValue() }
            } else {
                gson.beginObject()
                while (gson.hasNext() && gson.nextName() != step) gson.skipValue()
            }
            if (!gson.hasNext()) throw KodableException("No value at \"$step\" of path \"$path\"")
        }
    }

    override fun toString() = path
}

val String.kodablePath: KodablePath
    get() = KodablePath(this)
