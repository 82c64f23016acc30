/*
 * Copies settings from a possibly null argument Bundle into a PlayerConfiguration, one group of
 * keys per method. Each value falls back to a default when the bundle is absent or lacks the key.
 */
package ru.welsavia.channelone.tv1player.player

import android.os.Bundle
import ru.welsavia.channelone.tv1player.R
import ru.welsavia.channelone.tv1player.util.DeviceChecker

/**
 * Fills the argument part of the configuration from the fragment's arguments.
 */
object ConfigurationMapper {

    const val ARG_REMOTE_CONFIG_URL = "arg_remote_config_url"
    const val ARG_CONTROLS_RES = "arg_custom_controls_res"
    const val ARG_AD_CONTROLS_RES = "arg_ad_controls_res"
    const val ARG_IS_TV_PLAYER = "arg_is_tv_player"
    const val ARG_CLIENT_TIMEZONE = "arg_client_timezone"

    @JvmStatic
    fun initDeviceType(bundle: Bundle?, configuration: PlayerConfiguration) {
        // A missing bundle and a missing key both give the same default, because
        // DeviceChecker.isTv() is used in both branches.
        configuration.isTvPlayer = bundle?.getBoolean(ARG_IS_TV_PLAYER, DeviceChecker.isTv()) ?: DeviceChecker.isTv()
    }

    @JvmStatic
    fun initPlayerControls(bundle: Bundle?, configuration: PlayerConfiguration) {
        // These are layout resource ids. A missing key or bundle gives the library's own
        // live-stream and ad control layouts.
        configuration.resLiveStreamControls = bundle?.getInt(ARG_CONTROLS_RES, R.layout.live_stream_controls)
            ?: R.layout.live_stream_controls
        configuration.resAdControls = bundle?.getInt(ARG_AD_CONTROLS_RES, R.layout.ad_video_controls)
            ?: R.layout.ad_video_controls
    }

    @JvmStatic
    fun initOptionalPlayerBehaviour(bundle: Bundle?, configuration: PlayerConfiguration) {
        // There is no default here, so a missing key or bundle leaves clientSelectedTimezone null.
        configuration.clientSelectedTimezone = bundle?.getString(ARG_CLIENT_TIMEZONE)
    }
}
