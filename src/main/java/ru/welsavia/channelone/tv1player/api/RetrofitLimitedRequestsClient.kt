/*
 * Lazily builds one shared Retrofit instance whose OkHttp dispatcher runs at most one asynchronous
 * request at a time.
 */
package ru.welsavia.channelone.tv1player.api

import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitLimitedRequestsClient {

    private const val BASE_URL = "https://example.com/"
    /**
     * The dispatcher limit applies only to enqueued calls; further ones wait in its queue.
     */
    private const val MAX_REQUESTS = 1

    /**
     * Kotlin's default lazy is synchronized, so concurrent first accesses still build a single
     * instance.
     */
    val client: Retrofit by lazy {
        val dispatcher = Dispatcher()
            .apply { maxRequests = MAX_REQUESTS }

        val okHttpClient = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .build()

        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
