/*
 * Converts a raw EPG response into the app's Epg model, putting a neutral default in place of
 * every missing value so the result holds no nulls. map walks the programme list and passes each
 * item to mapProgram, which uses mapCategory and mapEpisode for the nested lists. The response id
 * becomes the channel id of every program, and the caller supplies the timestamp stored on the
 * result.
 */
package ru.welsavia.channelone.tv1player.epg.mapper

import ru.welsavia.channelone.tv1player.epg.model.Category
import ru.welsavia.channelone.tv1player.epg.model.CategoryResponse
import ru.welsavia.channelone.tv1player.epg.model.Epg
import ru.welsavia.channelone.tv1player.epg.model.EpgResponse
import ru.welsavia.channelone.tv1player.epg.model.Episode
import ru.welsavia.channelone.tv1player.epg.model.EpisodeResponse
import ru.welsavia.channelone.tv1player.epg.model.Period
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.epg.model.Programme

object EpgMapper {

    @JvmStatic
    fun map(epgResponse: EpgResponse, timestamp: Long): Epg {
        // A null programme list leaves the if-expression through an early return, so the result is
        // the empty Epg with timestamp 0, not the caller's timestamp.
        val programsList =
            if (epgResponse.programmes != null) {
                epgResponse.programmes.map { mapProgram(it, epgResponse.id) }
            } else {
                return Epg.emptyEpg()
            }
        return Epg(timestamp, programsList)
    }

    /**
     * A null programme still yields a Program: empty strings for all ids, a 0..0 period, no
     * categories or episodes, and adverts allowed.
     */
    private fun mapProgram(programme: Programme?, id: Int?): Program {
        val period =
            if (programme?.beginTs == null || programme.endTs == null) {
                Period.emptyPeriod()
            } else {
                Period(programme.beginTs.toLong(), programme.endTs.toLong())
            }

        val projectId = programme?.projectId?.toString() ?: ""
        val programId = programme?.id?.toString() ?: ""
        val projectIdInContractorEpg = programme?.projectIdInContractorEpg ?: ""
        val seasonId = programme?.seasonId?.toString() ?: ""
        val seasonIdInContractorEpg = programme?.seasonIdInContractorEpg ?: ""
        // Adverts count as allowed unless the response explicitly sets the flag to false.
        val advertsAllowed = programme?.isAdvertsAllowed ?: true
        // The same response-level id is stamped as channelId on every program in the list.
        val channelId = id?.toString() ?: ""
        val categories = programme?.categories?.map { mapCategory(it) } ?: emptyList()
        val episodes = programme?.episodes?.map { mapEpisode(it) } ?: emptyList()

        return Program(
            channelId,
            period,
            projectId,
            programId,
            projectIdInContractorEpg,
            seasonId,
            seasonIdInContractorEpg,
            categories,
            episodes,
            advertsAllowed
        )
    }

    private fun mapCategory(category: CategoryResponse?): Category {
        // A null category entry becomes Category.emptyCategory(); a present one has each missing
        // field replaced by an empty string.
        return category?.let {
            val categoryIdInContractorEpg = it.categoryIdInContractorEpg.orEmpty()
            val id = it.id?.toString().orEmpty()
            val title = it.title.orEmpty()
            Category(categoryIdInContractorEpg, id, title)
        } ?: Category.emptyCategory()
    }

    private fun mapEpisode(episode: EpisodeResponse?): Episode {
        // A null episode entry becomes Episode.emptyEpisode(), so the episode list keeps the same
        // size as the response list.
        return episode?.let {
            val id = it.id?.toString().orEmpty()
            val num = it.num.orEmpty()
            Episode(id, num)
        } ?: Episode.emptyEpisode()
    }
}
