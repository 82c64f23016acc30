// Stand-in for Kodable's helpers (see core/Kodable.kt).
package pro.horovodovodo4ka.kodable.core.utils

import java.io.StringReader
import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.KodableException
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.types.KodablePath

/** Reads [string] with [kodable], at [path] when one is given. */
fun <T> dekode(kodable: IKodable<T>, string: String, path: KodablePath? = null): T {
    val reader = JsonReader(StringReader(string))
    path?.go(reader)
    return kodable.readValue(reader)
}

/** Throws when a required property [name] of [className] was missing or null. */
fun propertyAssert(value: Any?, name: String, className: String) {
    if (value == null) throw KodableException("Required property \"$name\" of $className is missing")
}

@JvmName("propertyAssertOn")
fun Any?.propertyAssert(name: String, className: String) = propertyAssert(this, name, className)
