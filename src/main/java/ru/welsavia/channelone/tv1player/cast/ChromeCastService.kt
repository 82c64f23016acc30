/*
 * Discovers Chromecast devices in a repeating background loop and casts a receiver app to one of
 * them, with every coroutine launched as a child of one Job on the main dispatcher. startDiscovery
 * restarts the device search, keeps one device per name, and replaces devicesList only when the
 * set of names changes, then calls the listener on Main. startStream connects, launches the
 * receiver named by cafSender, sends its start command and polls until that app is gone. stop
 * cancels both loops and stops discovery.
 */
package ru.welsavia.channelone.tv1player.cast

import com.thirdegg.chromecast.api.v2.ChromeCast
import com.thirdegg.chromecast.api.v2.ChromeCasts
import java.net.InetAddress
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.welsavia.channelone.tv1player.api.model.CafSender
import ru.welsavia.channelone.tv1player.util.Loggi

class ChromeCastService(val cafSender: CafSender?) : CoroutineScope {

    private var chromeCastDiscoveryJob: Job? = null
    private var chromeCastStreamJob: Job? = null
    private var onDeviceListChangedListener: ((List<ChromeCast>) -> Unit)? = null
    /**
     * Keyed by device name, so two devices with the same name show up as one; the discovery loop
     * replaces the whole map rather than editing it.
     */
    private var devicesList = HashMap<String, ChromeCast>()
    var isStreaming = false
        private set
    /**
     * Parent of every coroutine launched through this scope.
     */
    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    fun startDiscovery(deviceIpAddress: InetAddress) {
        // One cycle takes about 15 seconds: a 5 s wait for the search, then a 10 s pause.
        chromeCastDiscoveryJob = launch(Dispatchers.IO) {
            while (isActive) {
                try {
                    // Ищем чтобы получить список Chromecast устройств
                    ChromeCasts.restartDiscovery(deviceIpAddress)

                    // даем время на поиск устройств
                    delay(SEARCH_DEVICES_TIMEOUT)

                    // используем map, чтобы не было повторяющихся устройств в списке
                    val map = HashMap<String, ChromeCast>()
                    ChromeCasts.get().forEach { chromeCast ->
                        map[chromeCast.name] = chromeCast
                    }

                    // в старом списке устройств не оказалось нового
                    if (map.keys != devicesList.keys) {
                        devicesList = map
                        withContext(Dispatchers.Main) {
                            onDeviceListChangedListener?.invoke(devicesList.values.toList())
                        }
                    }
                } catch (e: Exception) {
                    // A failed search is logged and the loop goes on after the usual pause.
                    Loggi.e("CHROMECAST_EXCEPTION", e)
                }
                delay(REPEAT_SEARCH_TIMEOUT)
            }
        }
    }

    /**
     * Does nothing when cafSender is null.
     */
    fun startStream(chromeCast: ChromeCast, onStarted: () -> Unit, onStopped: () -> Unit) {
        if (cafSender != null) {
            chromeCastStreamJob = launch(Dispatchers.IO) {
                var started = false
                try {
                    chromeCast.connect()

                    withContext(Dispatchers.Main) {
                        // onStarted fires right after connecting, before the receiver app is
                        // launched, so a later failure in launchApp or send is reported through
                        // onStopped.
                        onStarted()
                    }
                    started = true

                    chromeCast.launchApp(cafSender.receiverId)

                    val start = cafSender.commands.start
                    chromeCast.send(
                        cafSender.receiverNamespace,
                        CastRequest(
                            start.action,
                            start.receiverConfigUrl
                        )
                    )

                    // Set only after the start command has been sent.
                    isStreaming = true

                    // мониторим запущено ли наше приложение на телевизоре
                    while (checkAppIsRunning(chromeCast)) {
                        delay(CHECK_TV_APP_IS_RUNNING_TIMEOUT)
                    }

                    isStreaming = false
                    // Cleared before onStopped runs, so a stream started from that callback keeps
                    // its own job reference.
                    chromeCastStreamJob = null

                    withContext(Dispatchers.Main) {
                        onStopped()
                    }
                } catch (e: Exception) {
                    Loggi.e("CHROMECAST_EXCEPTION", e)
                    // A cast that was reported started and then fails is reported stopped; one
                    // cancelled by stop() is not.
                    if (started && e !is CancellationException) {
                        withContext(Dispatchers.Main) {
                            onStopped()
                        }
                    }
                } finally {
                    // The device's connection is closed after every stream attempt.
                    try {
                        chromeCast.disconnect()
                    } catch (e: Exception) {
                        Loggi.e("CHROMECAST_EXCEPTION", e)
                    }
                }
            }
        }
    }

    fun isAvailableDevices(): Boolean = devicesList.isNotEmpty()

    fun onDeviceListChanged(listener: (List<ChromeCast>) -> Unit) {
        onDeviceListChangedListener = listener
    }

    fun getDevices(): List<ChromeCast> = devicesList.values.toList()

    /**
     * Any error while reading the device status counts as not running, which ends the monitoring
     * loop in startStream.
     */
    private fun checkAppIsRunning(chromeCast: ChromeCast): Boolean =
        if (cafSender == null) {
            false
        } else {
            try {
                if (chromeCast.runningApp == null) {
                    false
                } else {
                    val currentTVApp = chromeCast.status
                        .applications
                        .find { it.id == cafSender.receiverId }

                    currentTVApp != null
                }
            } catch (e: Exception) {
                Loggi.e("CHROMECAST_EXCEPTION", e)
                false
            }
        }

    /**
     * isStreaming is reset at once. A cancelled stream coroutine still disconnects in its finally
     * block but does not call onStopped.
     */
    fun stop() {
        isStreaming = false
        chromeCastDiscoveryJob?.cancel()
        chromeCastStreamJob?.cancel()
        launch(Dispatchers.IO) {
            ChromeCasts.stopDiscovery()
        }
    }

    companion object {
        //таймаут периода проверки запущен ли еще наш тв плеер
        private const val CHECK_TV_APP_IS_RUNNING_TIMEOUT: Long = 5000

        /**
         * Milliseconds to wait after restarting discovery before reading the found devices.
         */
        private const val SEARCH_DEVICES_TIMEOUT: Long = 5000
        /**
         * Milliseconds to pause between discovery cycles.
         */
        private const val REPEAT_SEARCH_TIMEOUT: Long = 10000
    }
}
