/*
 * Polls the restriction and ad-injection schedules from the stub through the repositories'
 * createInstance factories. All three tests share one Retrofit client, built by startPlayerSdk
 * when the test instance is constructed. Restriction answers pass through RestrictionDataMapper,
 * and their windows are checked against the server time it reports. Injection schedules are
 * checked with AdInjection.isValid and LogHelper.nextAdStartsAfter. A failed poll comes back as
 * null or an empty list and is reported to the listener as "code url".
 */
package ru.welsavia.channelone.tv1player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welsavia.channelone.tv1player.api.model.AdInjection
import ru.welsavia.channelone.tv1player.player.model.mapper.RestrictionDataMapper
import ru.welsavia.channelone.tv1player.util.AdvertInjectionsRepository
import ru.welsavia.channelone.tv1player.util.LogHelper
import ru.welsavia.channelone.tv1player.util.RestrictionsRepository

/** P9 and P10's schedules: restriction windows and ad injections as the player polls them. */
@RunWith(RobolectricTestRunner::class)
class ScheduleRepositoriesTest {

    /**
     * This runs as a field initializer for each test instance, so the stub and the SDK are up
     * before any test body.
     */
    private val retrofit = startPlayerSdk()

    @Test
    fun restrictionWindowsComeInMsAroundTheServerTime() {
        val errors = recordingErrors()
        val result = RestrictionsRepository.createInstance(retrofit, listOf("$PLAYER/restrictions/6.json"), errors)
            .restrictionsResult()
        val data = RestrictionDataMapper.mapApiResultToRestriction(result)

        val now = System.currentTimeMillis()
        // The windows are placed relative to the reported server time, so that time only has to
        // lie within a minute of the local clock.
        assertTrue(Math.abs(data.currentTimestamp - now) < 60000)
        assertEquals(3, data.restrictions.size)
        // Both bounds are strict, and exactly one of the three windows contains the current server
        // time.
        val current = data.restrictions.filter { it.beginTs < data.currentTimestamp && data.currentTimestamp < it.endTs }
        assertEquals(1, current.size)
        assertEquals(listOf("RU", "BY"), current[0].allowedCountries)
        assertTrue(current[0].broadcastingAllowed)
        // The current window ends one hour, 3600000 ms, after the reported server time.
        assertEquals(3600000L, current[0].endTs - data.currentTimestamp)
        // a window without a broadcasting flag forbids broadcasting
        assertFalse(data.restrictions[0].broadcastingAllowed)
        assertEquals(listOf("RU"), data.restrictions[2].forbiddenCountries)

        // A 404 yields a null result rather than an exception, and the listener records it as "404
        // url".
        assertNull(RestrictionsRepository.createInstance(retrofit, listOf("$PLAYER/restrictions/404.json"), errors)
            .restrictionsResult())
        assertEquals(listOf("404 $PLAYER/restrictions/404.json"), errors.errors)
        // A null result maps to an empty restriction instead of failing.
        assertTrue(RestrictionDataMapper.mapApiResultToRestriction(null).isEmptyRestriction)
    }

    @Test
    fun injectionIsValidFromItsStartUntilItsEnd() {
        val injections = AdvertInjectionsRepository.createInstance(retrofit, "$PLAYER/injections/1.json", recordingErrors())
            .schedule()
        assertEquals(3, injections.size)
        // The middle injection's start serves as the clock, so one unit later only that injection
        // is valid.
        val now = injections[1].adInjectionStartTimestamp
        assertEquals(listOf(false, true, false), injections.map { it.isValid(now + 1) })
        // From the middle injection's start, nextAdStartsAfter returns "3600" as a string: the
        // distance to the next start.
        assertEquals("3600", LogHelper.nextAdStartsAfter(now, injections))

        // AdInjection(100.0, 30.0) is valid on the half-open range from 100 to 130. So 100 and
        // 129.9 are inside, while 130 and 99.9 are outside.
        val injection = AdInjection(100.0, 30.0)
        assertTrue(injection.isValid(100.0))
        assertTrue(injection.isValid(129.9))
        assertFalse(injection.isValid(130.0))
        assertFalse(injection.isValid(99.9))
        // A zero length leaves the range empty, so not even its start is valid.
        assertFalse(AdInjection(100.0, 0.0).isValid(100.0))
    }

    @Test
    fun failedInjectionScheduleIsEmptyAndReported() {
        val errors = recordingErrors()
        assertEquals(emptyList<AdInjection>(),
            AdvertInjectionsRepository.createInstance(retrofit, "$PLAYER/injections/404.json", errors).schedule())
        assertEquals(listOf("404 $PLAYER/injections/404.json"), errors.errors)
        // A null URL also gives an empty schedule without making a request.
        assertEquals(emptyList<AdInjection>(), AdvertInjectionsRepository.createInstance(retrofit, null, errors).schedule())
    }
}
