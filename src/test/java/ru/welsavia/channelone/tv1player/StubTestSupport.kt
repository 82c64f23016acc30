package ru.welsavia.channelone.tv1player

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import ru.welsavia.channelone.tv1player.api.PlayerConfigApi
import ru.welsavia.channelone.tv1player.api.RetrofitOkHttpClient
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.player.PlayerConfiguration
import stubserver.StubServer

const val PLAYER = "https://player.example"

/** Starts the stub and the SDK; the player's clients as the fragment builds them. */
fun startPlayerSdk(): Retrofit {
    StubServer.start()
    ValvoroSDK.init(RuntimeEnvironment.getApplication())
    return RetrofitOkHttpClient.getClient(ValvoroSDK.getInstance(), 10000, 10000)
}

/** The channel's remote config, read and applied as the fragment does. */
fun loadConfiguration(channel: Int): PlayerConfiguration {
    val remote = RetrofitSimpleClient.getClient().create(PlayerConfigApi::class.java)
        .getRemoteConfig("$PLAYER/config/$channel.json").execute().body()!!.result!!.config!!
    return PlayerConfiguration.createConfiguration().apply {
        populateWithRemoteConfig(remote)
        setConfigurationComplete()
    }
}

/** Runs the main looper (where the player's callbacks land) until done() or the timeout. */
fun awaitOnMain(timeoutMs: Long = 20000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        assertTrue("timed out", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** The stub's record of requests to player.example whose path starts with path. */
fun requestsTo(path: String): List<StubServer.Request> = StubServer.requests("player.example$path")
