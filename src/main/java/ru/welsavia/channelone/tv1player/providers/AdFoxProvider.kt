/*
 * Keeps the ad id in the app's private SharedPreferences under one key. getLpdid reads it
 * synchronously. updateLpdid fetches it asynchronously with a lazily built OkHttp client,
 * optionally exchanging cookies through the process-wide CookieHandler. Every path of updateLpdid
 * ends by posting onComplete to the main looper, so callers can wait on it before building ad
 * requests.
 */
package ru.welsavia.channelone.tv1player.providers

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.net.CookieHandler
import java.net.URI
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import ru.welsavia.channelone.tv1player.util.Loggi

/**
 * Keeps the ad server's user id (lpdid), which ad requests carry in the AF_LPDID macro.
 */
object AdFoxProvider {

    private const val PREFERENCES_NAME = "tv1player_adfox"
    private const val KEY_LPDID = "lpdid"

    /**
     * Built on the first updateLpdid and then shared by every later call.
     */
    private val client by lazy { OkHttpClient() }
    /**
     * OkHttp runs callbacks on its own threads, so onComplete is posted here to reach the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Null until an update has stored an id; a failed update leaves the old value.
     */
    fun getLpdid(context: Context): String? =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_LPDID, null)

    /**
     * Asks getIdUrl for {"lpdid": "..."} and stores the id; then, also on any failure or without a
     * URL, calls onComplete on the main thread. With sendCookies the request carries the cookies of
     * the default CookieHandler and hands back the ones it gets.
     */
    fun updateLpdid(
        context: Context,
        getIdUrl: String?,
        sendCookies: Boolean,
        userAgent: String?,
        onComplete: () -> Unit
    ) {
        // A null or malformed URL (null becomes "") makes Request.Builder.url throw
        // IllegalArgumentException, which is handled below.
        val request = try {
            Request.Builder().url(getIdUrl.orEmpty()).apply {
                if (!userAgent.isNullOrEmpty()) header("User-Agent", userAgent)
                // A Cookie header is added only when sendCookies is set and the handler holds a
                // non-empty cookie list for this URL.
                cookieHeader(getIdUrl.orEmpty(), sendCookies)?.let { header("Cookie", it) }
            }.build()
        } catch (e: IllegalArgumentException) {
            Loggi.w("ADFOX_GET_ID_URL is not valid: $getIdUrl")
            // The callback still runs, so a caller waiting on it is never left hanging.
            mainHandler.post { onComplete() }
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Loggi.w("ADFOX_GET_ID_ERROR", e)
                mainHandler.post { onComplete() }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use {
                        // Response headers go to the default CookieHandler under the same URI used
                        // for the request. With no handler installed, nothing is stored.
                        if (sendCookies) CookieHandler.getDefault()
                            ?.put(URI(getIdUrl.orEmpty()), it.headers.toMultimap())
                        // A body that is not JSON makes JSONObject throw, which is caught below. A
                        // missing key gives "" from optString.
                        val lpdid = JSONObject(it.body?.string().orEmpty()).optString(KEY_LPDID)
                        // An error status or an empty id keeps the stored value.
                        if (it.isSuccessful && lpdid.isNotEmpty()) {
                            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                                .edit().putString(KEY_LPDID, lpdid).apply()
                        }
                    }
                } catch (e: Exception) {
                    Loggi.w("ADFOX_GET_ID_ERROR", e)
                }
                // Posted outside the try, so it runs once on every response, parsed or not.
                mainHandler.post { onComplete() }
            }
        })
    }

    /**
     * Joins the handler's cookie values into one header, for example ["a=1", "b=2"] becomes "a=1;
     * b=2". Returns null when cookies are off, no handler exists, or the list is empty.
     */
    private fun cookieHeader(url: String, sendCookies: Boolean): String? {
        if (!sendCookies) return null
        val cookies = CookieHandler.getDefault()?.get(URI(url), emptyMap())?.get("Cookie")
        return cookies?.takeIf { it.isNotEmpty() }?.joinToString("; ")
    }
}
