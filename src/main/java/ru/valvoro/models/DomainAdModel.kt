package ru.valvoro.models

enum class RollType { preroll, prepauseroll, pauseroll, postroll, midroll, contentroll }

/**
 * Ad request URLs of one roll, tried in order, and the promo played after an exclusive ad.
 */
data class RollData(val urls: List<String>, val promoUrl: String?)

/**
 * A roll bound to a player event; at most [limit] banners of it play.
 */
data class BasicRollDescription(val rollData: RollData, val limit: Int)

/**
 * A roll played when the content reaches [point] seconds.
 */
data class PointRollData(val point: Double, val urls: List<String>, val promoUrl: String?)

data class PointedRollDescription(val rollData: List<PointRollData>, val limit: Int)

/**
 * The ad manifest as the controller reads it, whichever format it came in.
 */
data class DomainAdModel(
    val preRoll: BasicRollDescription?,
    val prePauseRoll: BasicRollDescription?,
    val pauseRoll: BasicRollDescription?,
    val postRoll: BasicRollDescription?,
    val midRoll: PointedRollDescription,
    val contentRoll: PointedRollDescription
)
