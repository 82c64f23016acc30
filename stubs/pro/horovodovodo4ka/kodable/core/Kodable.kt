// Stand-in for the Kodable JSON library (pro.horovodovodo4ka.kodable), which no registry here
// serves: a small working replacement that hands on to Gson's streaming JsonReader, with only the
// calls the ad SDK's readers make (ru.valvoro.models.*Kodable, VideoAdsControllerImpl).
@file:JvmName("Kodable")

package pro.horovodovodo4ka.kodable.core

import com.google.gson.stream.JsonToken
import pro.horovodovodo4ka.kodable.core.json.JsonReader

/** Reads one value of type [T] from the reader's current position. */
interface IKodable<T> {
    fun readValue(reader: JsonReader): T
}

/** A JSON null gives null, anything else is read by this kodable. */
fun <T> IKodable<T>.readValueOrNull(reader: JsonReader): T? =
    if (reader.consumeNull()) null else readValue(reader)

/** Reads a JSON array whose elements this kodable reads. */
val <T> IKodable<T>.list: IKodable<List<T>>
    get() = object : IKodable<List<T>> {
        override fun readValue(reader: JsonReader) =
            mutableListOf<T>().also { list -> reader.iterateArray { list += this@list.readValue(reader) } }
    }

class KodableException(message: String) : Exception(message)

internal fun JsonReader.consumeNull() = gson.peek() == JsonToken.NULL && run { gson.nextNull(); true }
