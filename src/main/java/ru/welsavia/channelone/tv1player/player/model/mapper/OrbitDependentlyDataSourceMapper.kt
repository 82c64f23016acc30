/*
 * Copies the ad injection schedule URL and the restrictions API URL from the live stream API data
 * into an OrbitDependentlyDataSource, whose fields accept null.
 */
package ru.welsavia.channelone.tv1player.player.model.mapper

import ru.welsavia.channelone.tv1player.api.model.LiveStreamApiDataSource
import ru.welsavia.channelone.tv1player.player.model.OrbitDependentlyDataSource

object OrbitDependentlyDataSourceMapper {

    @JvmStatic
    fun map(dataSource: LiveStreamApiDataSource): OrbitDependentlyDataSource =
        OrbitDependentlyDataSource(dataSource.adInjectionScheduleUrl, dataSource.restrictionsApiUrl)
}
