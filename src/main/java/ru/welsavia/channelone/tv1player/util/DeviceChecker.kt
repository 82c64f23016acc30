/*
 * Reads the UI mode through the SDK's context to tell whether the device runs as a television.
 */
package ru.welsavia.channelone.tv1player.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import ru.welsavia.channelone.tv1player.ValvoroSDK

object DeviceChecker {

    /**
     * True when the device runs in television UI mode.
     */
    @JvmStatic
    fun isTv(): Boolean {
        val uiModeManager =
            ValvoroSDK.getInstance()?.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        // A missing context or a missing service makes the result false.
        return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }
}
