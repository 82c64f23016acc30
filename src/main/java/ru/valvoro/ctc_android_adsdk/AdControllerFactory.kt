@file:JvmName("AdControllers")

package ru.valvoro.ctc_android_adsdk

import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.interfaces.Player

/**
 * The ad controller of [player]: it listens to the player's events and plays the rolls of the
 * manifest given to initialize over adSettings.inlineView. From Java:
 * AdControllers.create(AdController.Companion, player, settings).
 */
fun AdController.Companion.create(player: Player, adSettings: AdSettings): AdController =
    VideoAdsControllerImpl(player, adSettings)
