// Stand-in for Kodable's JsonReader (see core/Kodable.kt): a thin layer over Gson's JsonReader.
package pro.horovodovodo4ka.kodable.core.json

import java.io.Reader
import com.google.gson.stream.JsonReader as GsonReader

class JsonReader(source: Reader) {
    internal val gson = GsonReader(source)

    /** Calls [block] with each key of the object at the current position; the block reads or skips its value. */
    fun iterateObject(block: (String) -> Unit) {
        gson.beginObject()
        while (gson.hasNext()) block(gson.nextName())
        gson.endObject()
    }

    /** Calls [block] once for each element of the array at the current position; the block reads it. */
    fun iterateArray(block: () -> Unit) {
        gson.beginArray()
        while (gson.hasNext()) block()
        gson.endArray()
    }

    fun skipValue() = gson.skipValue()

    fun readString(): String = gson.nextString()
    fun readInt(): Int = gson.nextInt()
    fun readDouble(): Double = gson.nextDouble()
}
