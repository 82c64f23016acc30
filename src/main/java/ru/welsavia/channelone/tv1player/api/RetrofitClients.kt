/*
 * Builds Retrofit instances on OkHttp with the given timeouts. Each instance has a placeholder
 * base URL and runs callbacks on the main thread. RetrofitSimpleClient holds one lazily built
 * instance with the default timeouts.
 */
package ru.welsavia.channelone.tv1player.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.welsavia.channelone.tv1player.player.DefaultValues

/**
 * Requests are given their full URL, but Retrofit needs a base URL to build. Enqueued calls answer
 * on the main thread.
 */
private const val BASE_URL = "https://localhost/"

/**
 * Each task makes a new Handler on the main looper and posts to it.
 */
private val mainThreadExecutor = Executor { Handler(Looper.getMainLooper()).post(it) }

private fun buildRetrofit(okHttpClient: OkHttpClient): Retrofit = Retrofit.Builder()
    .client(okHttpClient)
    .baseUrl(BASE_URL)
    .callbackExecutor(mainThreadExecutor)
    .addConverterFactory(GsonConverterFactory.create())
    .build()

/**
 * Each getClient call builds a new OkHttpClient and Retrofit; the context argument is not used.
 */
object RetrofitOkHttpClient {

    /**
     * Timeouts in ms.
     */
    @JvmStatic
    fun getClient(context: Context?, connectTimeout: Long, readTimeout: Long): Retrofit =
        buildRetrofit(
            OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build()
        )
}

object RetrofitSimpleClient {

    /**
     * The lazy delegate is synchronized by default, so the instance is built once even when first
     * reached from several threads.
     */
    private val retrofit: Retrofit by lazy {
        RetrofitOkHttpClient.getClient(null, DefaultValues.CONNECT_TIMEOUT_MS, DefaultValues.READ_TIMEOUT_MS)
    }

    @JvmStatic
    fun getClient(): Retrofit = retrofit
}
