package ru.valvoro.ctc_android_adsdk.network

import android.net.Uri
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The ad SDK's HTTP: documents (VAST, MRAID pages) and tracking pixels.
 */
object NetworkManagerImpl {
    private val client by lazy { OkHttpClient() }

    /** The body of a GET of [url]; throws on a network error or a status other than 2xx. */
    suspend fun getData(url: String, forceHttps: Boolean): String = withContext(Dispatchers.IO) {
        client.newCall(request(url, forceHttps)).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            response.body?.string() ?: ""
        }
    }

    /** Fires a GET of a tracking pixel and forgets it; a malformed URL is left alone. */
    fun touch(uri: Uri, forceHttps: Boolean) {
        val request = runCatching { request(uri.toString(), forceHttps) }.getOrNull() ?: return
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {}
            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }

    private fun request(url: String, forceHttps: Boolean) = Request.Builder()
        .url(if (forceHttps && url.startsWith("http://")) "https://" + url.removePrefix("http://") else url)
        .build()
}
