/*
 * Declares Retrofit request interfaces for the player's remote data. Each method takes an absolute
 * URL through @Url, which replaces the client's base URL. Each returns an unexecuted Call, which
 * the caller executes, enqueues or awaits.
 */
package ru.welsavia.channelone.tv1player.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url
import ru.welsavia.channelone.tv1player.api.model.AdInjectionsResult
import ru.welsavia.channelone.tv1player.api.model.AdvertStream
import ru.welsavia.channelone.tv1player.api.model.Config
import ru.welsavia.channelone.tv1player.api.model.JsonRpcResult
import ru.welsavia.channelone.tv1player.api.model.LiveStreamList
import ru.welsavia.channelone.tv1player.api.model.LiveStreamSession
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig
import ru.welsavia.channelone.tv1player.api.model.RestrictionsResult
import ru.welsavia.channelone.tv1player.api.model.TimezoneApiResult
import ru.welsavia.channelone.tv1player.epg.model.EpgResponse

// Every request is sent to the full URL the config names.

interface PlayerConfigApi {
    @GET
    fun getRemoteConfig(@Url url: String): Call<JsonRpcResult<Config<RemoteConfig>>>
}

interface TimezoneApi {
    @GET
    fun getTimezone(@Url url: String): Call<TimezoneApiResult>
}

/**
 * LiveStreamInfoProvider calls these three in turn: the list, then the session, then the ad
 * stream.
 */
interface LiveStreamApi {
    @GET
    fun getLiveStreamList(@Url url: String): Call<LiveStreamList>

    @GET
    fun getLiveStreamSession(@Url url: String): Call<LiveStreamSession>

    @GET
    fun getAdvertStream(@Url url: String): Call<AdvertStream>
}

interface EpgApi {
    @GET
    fun getEpg(@Url url: String): Call<EpgResponse>
}

interface RestrictionsScheduleApi {
    @GET
    fun getRestrictionsSchedule(@Url url: String): Call<RestrictionsResult>
}

interface AdInjectionScheduleApi {
    @GET
    fun getAdInjectionSchedule(@Url url: String): Call<AdInjectionsResult>
}
