/*
 * Decides, on a repeating timer, whether the main stream or a replacement should play, and asks
 * the listener to switch when the player's state calls for it. One Runnable on a Handler fetches
 * the restriction schedule, picks the restriction active at the data's timestamp, and checks the
 * viewer's country against its allowed and forbidden lists. It then re-posts itself every
 * refreshPeriod. The start and stop calls use isRestrictionUpdateStarted so that at most one
 * schedule is queued from them.
 */
package ru.welsavia.channelone.tv1player.player

import android.os.Handler

import ru.welsavia.channelone.tv1player.player.model.GeoInfo
import ru.welsavia.channelone.tv1player.player.model.Restriction
import ru.welsavia.channelone.tv1player.player.model.RestrictionData
import ru.welsavia.channelone.tv1player.player.model.mapper.RestrictionDataMapper
import ru.welsavia.channelone.tv1player.util.Loggi
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

class RestrictionsResolver(
    private val restrictionsListener: RestrictionsListener,
    private val refreshPeriod: Long,
    private val restrictionsRepository: RestrictionsRepository?,
    private val geoInfo: GeoInfo
) : RestrictionResolverApi {

    companion object {
        private const val NOT_VALID_TIMESTAMP: Long = -1
    }

    /**
     * Handler() binds to the Looper of the thread that constructs this class, so it must be built
     * on a Looper thread, and the Runnable runs there.
     */
    private val handler = Handler()
    private var streamTimeStamp = NOT_VALID_TIMESTAMP
    @Volatile
    private var restrictionData: RestrictionData = RestrictionData.createEmptyRestrictionData()
    private var isRestrictionUpdateStarted = false

    private val restrictionUpdateSchedule: Runnable = object : Runnable {
        override fun run() {
            // The fetch runs on its own thread, so the check below reads restrictionData as it
            // stands at that moment. That may be the result of an earlier fetch, and on the first
            // run it is the empty data.
            getRestrictionsInjectionsSchedule()
            val streamType = streamOrReplacement(restrictionData)
            if (!restrictionData.isEmptyRestriction && streamType == StreamType.REPLACEMENT) {
                startRestrictionIfNeed()
            } else {
                stopRestrictionIfNeed()
            }
            // Without a repository the Runnable is not re-posted. It runs once, and
            // restrictionData stays empty, so only the stop path is taken.
            if (null != restrictionsRepository
            ) {
                handler.postDelayed(this, refreshPeriod)
            }
        }
    }

    override fun startObserveRestrictions() {
        Loggi.w("Try to start restrictions observe.")
        if (!isRestrictionUpdateStarted) {
            handler.post(restrictionUpdateSchedule)
            isRestrictionUpdateStarted = true
        }
    }

    override fun stopObserveRestrictions() {
        Loggi.w("Try to stop restrictions observe.")
        if (isRestrictionUpdateStarted) {
            // This drops only the pending post; a fetch thread that has already started still
            // writes restrictionData.
            handler.removeCallbacks(restrictionUpdateSchedule)
            isRestrictionUpdateStarted = false
        }
    }

    override fun setStreamTimeStamp(currentTimestamp: Long) {
        streamTimeStamp = currentTimestamp
    }

    private fun getRestrictionsInjectionsSchedule() {
        if (null != restrictionsRepository) {
            Thread(Runnable {
                val result = restrictionsRepository.restrictionsResult()
                restrictionData = RestrictionDataMapper.mapApiResultToRestriction(result)
                Loggi.d(restrictionData.toString())
            }).start()
        }
    }

    private fun streamOrReplacement(restrictionData: RestrictionData): StreamType {
        val restriction = findCurrentRestriction(restrictionData)
        if (null != restriction) {
            // Example with country B: allowed [A] and forbidden [] gives REPLACEMENT through the
            // else branch, while allowed [] and forbidden [C] gives MAIN_VIDEO. Any restriction
            // with broadcastingAllowed false gives REPLACEMENT whatever the lists hold.
            val hasNoCountryLists = restriction.allowedCountries.isEmpty() && restriction.forbiddenCountries.isEmpty()
            val isNotForbidden = restriction.allowedCountries.isEmpty() && !restriction.forbiddenCountries.contains(
                geoInfo.country
            )
            val isForbidden: Boolean = restriction.forbiddenCountries.contains(geoInfo.country)
            val isAllowed: Boolean = restriction.allowedCountries.contains(geoInfo.country) &&
                    !restriction.forbiddenCountries.contains(
                        geoInfo.country
                    )

            return when {
                !restriction.broadcastingAllowed -> StreamType.REPLACEMENT
                hasNoCountryLists -> StreamType.MAIN_VIDEO
                isNotForbidden -> StreamType.MAIN_VIDEO
                isForbidden -> StreamType.REPLACEMENT
                isAllowed -> StreamType.MAIN_VIDEO
                else -> StreamType.REPLACEMENT
            }
        }
        return StreamType.MAIN_VIDEO
    }

    private fun findCurrentRestriction(restrictionData: RestrictionData): Restriction? {
        for (restriction in restrictionData.restrictions) {
            // Both bounds are strict, so a timestamp equal to beginTs or endTs matches nothing.
            // The first match in list order wins.
            if (restriction.beginTs < restrictionData.currentTimestamp
                && restrictionData.currentTimestamp < restriction.endTs
            ) {
                return restriction
            }
        }
        return null
    }

    private fun startRestrictionIfNeed() {
        // The listener is called only from STARTED, and below only from RESTRICTION, so repeated
        // ticks with the same decision do not switch again.
        if (restrictionsListener.playerState == VideoPlayer.State.STARTED) {
            restrictionsListener.startRestriction()
        }
    }

    private fun stopRestrictionIfNeed() {
        if (restrictionsListener.playerState == VideoPlayer.State.RESTRICTION) {
            restrictionsListener.startMainVideo()
        }
    }

    private enum class StreamType {
        MAIN_VIDEO, REPLACEMENT
    }
}
