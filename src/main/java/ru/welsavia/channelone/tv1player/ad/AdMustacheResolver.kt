/*
 * Fills placeholder tags in an ad URL or in a map of ad request parameters with values from
 * Mustache's fields and the current EPG program, then strips whatever placeholders remain. Both
 * public methods build a fresh tag-to-value map through initAdMustaches, replace tags ignoring
 * case, and finish with initUnknownOrNoDataMustaches; both are synchronized on the resolver
 * instance.
 */
package ru.welsavia.channelone.tv1player.ad

import android.net.Uri
import ru.welsavia.channelone.tv1player.epg.EpgProvider
import ru.welsavia.channelone.tv1player.url.Mustache

class AdMustacheResolver(
    private val epgProvider: EpgProvider
) {

    @Synchronized
    fun prepareUrl(url: String, randomUInt: String): String {
        var preparedUrl = url
        for ((tag, value) in initAdMustaches(randomUInt)) {
            // Values are URI-encoded here but inserted raw into params; for example categories 5
            // and 7 join to "5:7", which lands in the URL as "5%3A7".
            preparedUrl = preparedUrl.replace(tag.mustacheKey, Uri.encode(value), true)
        }

        return initUnknownOrNoDataMustaches(preparedUrl)
    }

    @Synchronized
    fun prepareParamsList(
        params: HashMap<String, String>,
        randomUInt: String
    ): HashMap<String, String> {
        for ((tag, value) in initAdMustaches(randomUInt)) {
            // Only values of keys already present are overwritten, so the map's structure never
            // changes while it is iterated; the caller's map is mutated in place and the same
            // instance is returned.
            params.forEach { (key, param) ->
                val preparedParam = param.replace(
                    tag.mustacheKey,
                    value,
                    true
                )
                params[key] = preparedParam
            }
        }

        params.forEach { (key, param) ->
            params[key] = initUnknownOrNoDataMustaches(param)
        }

        return params
    }

    private fun initAdMustaches(randomUInt: String): Map<Mustache, String> {
        val eid3 = Mustache.eid3
        // A missing advertising or lpd id becomes an empty string, so its tag is erased rather
        // than left in place.
        val advId = Mustache.advId ?: ""
        val lpdid = Mustache.lpdid ?: ""
        val sessionId = Mustache.sessionId

        // The program is read anew on every call, so values follow whatever program is current at
        // resolution time.
        val currentProgram = epgProvider.getCurrentProgram()
        val projectId = currentProgram.programIdContractor
        val seasonId = currentProgram.seasonIdContractor
        val categoryId =
            currentProgram.categories.map { category -> category.categoryIdInContractorEpg }
                .joinToString(":")
        val episodesId =
            currentProgram.episodes.map { episode -> episode.num }.joinToString(":")

        return mapOf(
            Mustache.ADFOX_EID3 to eid3,
            Mustache.CONTRACTOR_PROJECT_ID to projectId,
            Mustache.CONTRACTOR_SEASON_ID to seasonId,
            Mustache.CONTRACTOR_CATEGORY_ID to categoryId,
            Mustache.CONTRACTOR_EPISODE_ID to episodesId,
            Mustache.ADV_ID to advId,
            Mustache.INSTANT_RAND_U32INT to randomUInt,
            Mustache.LPD_ID to lpdid,
            Mustache.SESSION_ID to sessionId
        )
    }

    private fun initUnknownOrNoDataMustaches(adChunkUrl: String): String {
        val unknownMustache = Mustache.UNKNOWN_MUSTACHE.mustacheKey

        // The key is compiled as a regex and every match is removed.
        return adChunkUrl.replace(unknownMustache.toRegex(), "")
    }
}
