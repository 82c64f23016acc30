/*
 * Runs OrbitInfoProvider.setUpCurrentOrbit on channel 1's configuration and records what it
 * reports: the selected timezone and the resulting LiveStreamApiDataSource. Without a client
 * timezone the stub's timezone API is asked, and its answer selects the eastern orbit's URLs. A
 * known client timezone is used without asking, while an unknown one falls back to the
 * configuration's timezone and URLs.
 */
package ru.welsavia.channelone.tv1player

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.welsavia.channelone.tv1player.api.OrbitInfoProvider
import ru.welsavia.channelone.tv1player.api.StreamDataCallback
import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource

/** P2: the orbit chosen by timezone, and the URLs it hands on to the stream info request. */
@RunWith(RobolectricTestRunner::class)
class OrbitInfoProviderTest {

    private val retrofit = startPlayerSdk()

    /**
     * Keeps every timezone reported and the last data source; the data source's arrival ends the
     * wait in chooseOrbit.
     */
    private class Received : StreamDataCallback {
        val timezones = mutableListOf<String?>()
        var dataSource: LiveStreamApiDataSource? = null

        override fun collectStreamDataSource(dataSource: LiveStreamApiDataSource) {
            this.dataSource = dataSource
        }

        override fun sendSelectedTimezone(selectedTimezone: String?) {
            timezones.add(selectedTimezone)
        }
    }

    private fun chooseOrbit(clientTimezone: String?): Received {
        // The client timezone is set on the loaded configuration before the provider is built from
        // it.
        val configuration = loadConfiguration(1).apply { clientSelectedTimezone = clientTimezone }
        val received = Received()
        OrbitInfoProvider(retrofit, configuration, received, recordingErrors()).setUpCurrentOrbit()
        awaitOnMain { received.dataSource != null }
        return received
    }

    @Test
    fun timezoneApiPicksTheOrbitOfItsTimezone() {
        val before = requestsTo("/timezone.json").size
        val received = chooseOrbit(null)

        // Exactly one timezone request is made.
        assertEquals(before + 1, requestsTo("/timezone.json").size)
        assertEquals(listOf<String?>("Asia/Novosibirsk"), received.timezones)
        with(received.dataSource!!) {
            assertEquals("$PLAYER/balancer/1-east.json", apiUrl)
            // The eastern orbit has no fallback balancer list.
            assertEquals(emptyList<String>(), apiUrls)
            assertEquals("$PLAYER/epg/1-east.json", epgUrl)
            assertEquals("$PLAYER/session.json", hlsSessionUrl)
        }
    }

    @Test
    fun clientTimezoneWinsWithoutAskingAndAnUnknownOneFallsBackToTheConfig() {
        val before = requestsTo("/timezone.json").size
        val kaliningrad = chooseOrbit("Europe/Kaliningrad")
        assertEquals(listOf<String?>("Europe/Kaliningrad"), kaliningrad.timezones)
        assertEquals("$PLAYER/balancer/1.json", kaliningrad.dataSource!!.apiUrl)
        assertEquals("$PLAYER/epg/1.json", kaliningrad.dataSource!!.epgUrl)

        val unknown = chooseOrbit("America/Lima")
        // America/Lima matches no orbit, so Europe/Moscow is reported instead, along with the
        // default URLs.
        assertEquals(listOf<String?>("Europe/Moscow"), unknown.timezones)
        assertEquals("$PLAYER/balancer/1.json", unknown.dataSource!!.apiUrl)
        assertEquals("$PLAYER/injections/1.json", unknown.dataSource!!.adInjectionScheduleUrl)
        // Neither call queried the timezone API.
        assertEquals(before, requestsTo("/timezone.json").size)
    }
}
