/*
 * Converts a restrictions API result into RestrictionData. Each restriction model is mapped with
 * its timestamps multiplied by 1000 and made Long. Null lists become empty lists, and a missing
 * broadcast flag counts as false. A null result gives an empty restriction list and a current
 * timestamp of -1.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.RestrictionApiModel
import ru.welsavia.channelone.tv1player.api.model.RestrictionsResult
import ru.welsavia.channelone.tv1player.player.model.Restriction
import ru.welsavia.channelone.tv1player.player.model.RestrictionData

object RestrictionDataMapper {

    /**
     * Marks a missing current timestamp; missing begin and end timestamps use the same -1 as a
     * literal.
     */
    private const val NOT_VALID_TIME_STAMP = -1L

    @JvmStatic
    fun mapApiResultToRestriction(restrictionApiResult: RestrictionsResult?): RestrictionData {
        return RestrictionData(
            mapRestrictions(restrictionApiResult),
            restrictionApiResult?.let { (it.currentTs * 1000).toLong() } ?: NOT_VALID_TIME_STAMP
        )
    }

    /**
     * Keeps source order, and a null entry becomes an empty restriction instead of being dropped,
     * so the output size equals the input size.
     */
    private fun mapRestrictions(restrictionApiResult: RestrictionsResult?): List<Restriction> {
        val result = mutableListOf<Restriction>()

        restrictionApiResult?.restrictionApiModels?.forEach {
            result.add(mapRestriction(it))
        }

        return result
    }

    private fun mapRestriction(restrictionApiModel: RestrictionApiModel?): Restriction {
        if (restrictionApiModel == null) return Restriction.createEmptyRestriction()
        return Restriction(
            restrictionApiModel.beginTs?.let { (it * 1000).toLong() } ?: -1L,
            restrictionApiModel.endTs?.let { (it * 1000).toLong() } ?: -1L,
            normalizeStringList(restrictionApiModel.allowedCountries),
            normalizeStringList(restrictionApiModel.allowedGeo),
            normalizeStringList(restrictionApiModel.forbiddenCountries),
            normalizeStringList(restrictionApiModel.forbiddenGeo),
            restrictionApiModel.broadcastingAllowed ?: false
        )
    }

    /**
     * Removes null elements and always returns a new mutable list, which is empty when the input
     * is null.
     */
    private fun normalizeStringList(list: List<String>?): MutableList<String> {
        val normalized = list?.filterNotNull()
        return normalized?.toMutableList() ?: mutableListOf()
    }

}
