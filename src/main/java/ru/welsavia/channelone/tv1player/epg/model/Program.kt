package ru.welsavia.channelone.tv1player.epg.model

/**
 * One programme of the EPG; the contractor ids are the ones ad requests are filled with.
 */
data class Program(
    val channelId: String,
    val period: Period,
    val projectId: String,
    val programId: String,
    val programIdContractor: String,
    val seasonId: String,
    val seasonIdContractor: String,
    val categories: List<Category>,
    val episodes: List<Episode>,
    val isAdvertsAllowed: Boolean
) {
    companion object {
        /**
         * Stands for no known programme: empty ids, adverts allowed.
         */
        fun emptyProgram() = Program(
            "", Period.emptyPeriod(), "", "", "", "", "", emptyList(), emptyList(), true
        )
    }
}

data class Category(
    val categoryIdInContractorEpg: String,
    val id: String,
    val title: String
) {
    companion object {
        fun emptyCategory() = Category("", "", "")
    }
}

data class Episode(val id: String, val num: String) {
    companion object {
        fun emptyEpisode() = Episode("", "")
    }
}
