/*
 * Reads the Siren manifest with hand-written Kodable readers and converts it into DomainAdModel.
 * Unknown properties are skipped, and a roll without streams or a pointed block without rolls
 * fails the read; everything else may be absent. Conversion keeps only each stream's url and gives
 * absent limits the value 1. Unlike the HSS path, it adds no query parameters.
 */
package ru.valvoro.models

import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.DoubleKodable
import pro.horovodovodo4ka.kodable.core.defaults.IntKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.list
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

/**
 * The Siren ad manifest:
 * {"preroll": roll, "prepauseroll": roll, "pauseroll": roll, "postroll": roll,
 *  "midroll": {"limit": 1, "rolls": [roll with "point"]}, "contentroll": {...}}
 * where roll is {"point": 600, "limit": 1, "promo": stream, "streams": [stream]} and stream is
 * {"protocol": "vast", "url": "..."}.
 */
data class SirenAdModel(
    val preroll: SirenRoll?,
    val prepauseroll: SirenRoll?,
    val pauseroll: SirenRoll?,
    val postroll: SirenRoll?,
    val midroll: SirenPointedRolls?,
    val contentroll: SirenPointedRolls?
) {
    /**
     * The nullable extension below handles an absent midroll or contentroll, so each becomes an
     * empty list with limit 1 rather than null.
     */
    fun toDomainModel() = DomainAdModel(
        preroll?.toDomainModel(), prepauseroll?.toDomainModel(), pauseroll?.toDomainModel(),
        postroll?.toDomainModel(), midroll.toDomainModel(), contentroll.toDomainModel()
    )
}

/**
 * Only url reaches the domain model.
 */
data class SirenStream(val protocol: String, val url: String)

/**
 * point is read for every roll, but only pointed blocks use it; the conversion here drops it.
 */
data class SirenRoll(val point: Double?, val limit: Int?, val promo: SirenStream?, val streams: List<SirenStream>) {
    /**
     * For {promo {vast, p}, streams [{vast, a}, {vast, b}]} with no limit, this gives RollData([a,
     * b], p) with limit 1.
     */
    fun toDomainModel() = BasicRollDescription(RollData(streams.map { it.url }, promo?.url), limit ?: 1)
}

data class SirenPointedRolls(val limit: Int?, val rolls: List<SirenRoll>)

/**
 * Rolls without a point are dropped; an absent block gives no points.
 */
fun SirenPointedRolls?.toDomainModel() = PointedRollDescription(
    this?.rolls.orEmpty().mapNotNull { roll ->
        roll.point?.let { PointRollData(it, roll.streams.map { stream -> stream.url }, roll.promo?.url) }
    },
    this?.limit ?: 1
)

object SirenRollKodable : IKodable<SirenRoll> {
    override fun readValue(reader: JsonReader): SirenRoll {
        var point: Double? = null; var limit: Int? = null; var promo: SirenStream? = null; var streams: List<SirenStream>? = null

        // A repeated key overwrites the earlier value.
        reader.iterateObject { property ->
            when (property) {
                "point" -> point = DoubleKodable.readValueOrNull(reader)
                "limit" -> limit = IntKodable.readValueOrNull(reader)
                "promo" -> promo = SirenStreamKodable.readValueOrNull(reader)
                "streams" -> streams = SirenStreamKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // A roll without streams fails the read.
        streams.propertyAssert("streams", "ru.valvoro.models.SirenRoll")

        return SirenRoll(point, limit, promo, streams!!)
    }
}

object SirenPointedRollsKodable : IKodable<SirenPointedRolls> {
    override fun readValue(reader: JsonReader): SirenPointedRolls {
        var limit: Int? = null; var rolls: List<SirenRoll>? = null

        reader.iterateObject { property ->
            when (property) {
                "limit" -> limit = IntKodable.readValueOrNull(reader)
                "rolls" -> rolls = SirenRollKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // A pointed block without rolls fails the read.
        rolls.propertyAssert("rolls", "ru.valvoro.models.SirenPointedRolls")

        return SirenPointedRolls(limit, rolls!!)
    }
}

object SirenAdModelKodable : IKodable<SirenAdModel> {
    override fun readValue(reader: JsonReader): SirenAdModel {
        // Keyed by the four basic roll names; a roll never seen reads as null below.
        val rolls = mutableMapOf<String, SirenRoll?>()
        var midroll: SirenPointedRolls? = null; var contentroll: SirenPointedRolls? = null

        reader.iterateObject { property ->
            when (property) {
                "preroll", "prepauseroll", "pauseroll", "postroll" -> rolls[property] = SirenRollKodable.readValueOrNull(reader)
                "midroll" -> midroll = SirenPointedRollsKodable.readValueOrNull(reader)
                "contentroll" -> contentroll = SirenPointedRollsKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        return SirenAdModel(rolls["preroll"], rolls["prepauseroll"], rolls["pauseroll"], rolls["postroll"], midroll, contentroll)
    }
}
