/*
 * Reads the HSS manifest with hand-written Kodable readers and converts it into the format-neutral
 * DomainAdModel. The readers skip unknown properties and fail only when a roll lacks urls or a
 * pointed block lacks rolls; everything else may be absent. Conversion gives absent limits the
 * value 1 and drops pointed rolls that have no point. It also adds the Adfox parameters to each
 * request URL, leaving promo URLs as they are.
 */
package ru.valvoro.models

import android.net.Uri
import pro.horovodovodo4ka.kodable.core.IKodable
import pro.horovodovodo4ka.kodable.core.defaults.DoubleKodable
import pro.horovodovodo4ka.kodable.core.defaults.IntKodable
import pro.horovodovodo4ka.kodable.core.defaults.StringKodable
import pro.horovodovodo4ka.kodable.core.json.JsonReader
import pro.horovodovodo4ka.kodable.core.list
import pro.horovodovodo4ka.kodable.core.readValueOrNull
import pro.horovodovodo4ka.kodable.core.utils.propertyAssert

/**
 * The HSS ad manifest, read when the document is not a Siren one:
 * {"adfox": {"PUID1": 1, "PUID2": "s", "PUID3": 3}, "preroll": roll, "prepauseroll": roll,
 *  "pauseroll": roll, "postroll": roll, "midroll": {"limit": 1, "rolls": [roll with "point"]},
 *  "contentroll": {...}} where roll is {"point": 600, "limit": 1, "promoUrl": "...", "urls": ["..."]}.
 * The Adfox parameters go onto every ad request URL as puid1..puid3.
 */
data class HssAdModel(
    val adfox: AdfoxParams?,
    val preroll: HssRoll?,
    val prepauseroll: HssRoll?,
    val pauseroll: HssRoll?,
    val postroll: HssRoll?,
    val midroll: HssPointedRolls?,
    val contentroll: HssPointedRolls?
) {
    /**
     * An absent basic roll stays null, while an absent midroll or contentroll block becomes an
     * empty list with limit 1.
     */
    fun toDomainModel() = DomainAdModel(
        preroll?.let(::basic), prepauseroll?.let(::basic), pauseroll?.let(::basic), postroll?.let(::basic),
        pointed(midroll), pointed(contentroll)
    )

    private fun basic(roll: HssRoll) = BasicRollDescription(RollData(roll.urls.map(::withAdfox), roll.promoUrl), roll.limit ?: 1)

    /**
     * For rolls [{point 600, urls [a]}, {urls [b]}], only PointRollData(600.0, [a], null) is kept.
     */
    private fun pointed(rolls: HssPointedRolls?) = PointedRollDescription(
        rolls?.rolls.orEmpty().mapNotNull { roll -> roll.point?.let { PointRollData(it, roll.urls.map(::withAdfox), roll.promoUrl) } },
        rolls?.limit ?: 1
    )

    /**
     * With adfox {1, "s", 3}, ...?x=1 becomes ...?x=1&puid1=1&puid2=s&puid3=3. With no adfox
     * block, the URL is returned unchanged.
     */
    private fun withAdfox(url: String) = adfox?.let {
        Uri.parse(url).buildUpon()
            .appendQueryParameter("puid1", it.PUID1.toString())
            .appendQueryParameter("puid2", it.PUID2)
            .appendQueryParameter("puid3", it.PUID3.toString())
            .build().toString()
    } ?: url
}

data class AdfoxParams(val PUID1: Int, val PUID2: String, val PUID3: Int)

/**
 * point matters only inside midroll and contentroll; the basic rolls do not use it.
 */
data class HssRoll(val point: Double?, val limit: Int?, val promoUrl: String?, val urls: List<String>)

data class HssPointedRolls(val limit: Int?, val rolls: List<HssRoll>)

object HssRollKodable : IKodable<HssRoll> {
    override fun readValue(reader: JsonReader): HssRoll {
        var point: Double? = null; var limit: Int? = null; var promoUrl: String? = null; var urls: List<String>? = null

        // Unknown properties are skipped so the reader moves on to the next property, and a
        // repeated key overwrites the earlier value.
        reader.iterateObject { property ->
            when (property) {
                "point" -> point = DoubleKodable.readValueOrNull(reader)
                "limit" -> limit = IntKodable.readValueOrNull(reader)
                "promoUrl" -> promoUrl = StringKodable.readValueOrNull(reader)
                "urls" -> urls = StringKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // A roll without urls fails the read.
        urls.propertyAssert("urls", "ru.valvoro.models.HssRoll")

        return HssRoll(point, limit, promoUrl, urls!!)
    }
}

object HssPointedRollsKodable : IKodable<HssPointedRolls> {
    override fun readValue(reader: JsonReader): HssPointedRolls {
        var limit: Int? = null; var rolls: List<HssRoll>? = null

        reader.iterateObject { property ->
            when (property) {
                "limit" -> limit = IntKodable.readValueOrNull(reader)
                "rolls" -> rolls = HssRollKodable.list.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        // A pointed block without rolls fails the read.
        rolls.propertyAssert("rolls", "ru.valvoro.models.HssPointedRolls")

        return HssPointedRolls(limit, rolls!!)
    }
}

object HssAdModelKodable : IKodable<HssAdModel> {
    override fun readValue(reader: JsonReader): HssAdModel {
        var adfox: AdfoxParams? = null
        // Keyed by the four basic roll names; a roll never seen reads as null below.
        val rolls = mutableMapOf<String, HssRoll?>()
        var midroll: HssPointedRolls? = null; var contentroll: HssPointedRolls? = null

        reader.iterateObject { property ->
            when (property) {
                "adfox" -> adfox = AdfoxParamsKodable.readValueOrNull(reader)
                "preroll", "prepauseroll", "pauseroll", "postroll" -> rolls[property] = HssRollKodable.readValueOrNull(reader)
                "midroll" -> midroll = HssPointedRollsKodable.readValueOrNull(reader)
                "contentroll" -> contentroll = HssPointedRollsKodable.readValueOrNull(reader)
                else -> reader.skipValue()
            }
        }

        return HssAdModel(adfox, rolls["preroll"], rolls["prepauseroll"], rolls["pauseroll"], rolls["postroll"], midroll, contentroll)
    }
}
