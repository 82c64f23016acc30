/*
 * Ad roll positions and whether sound is on or muted.
 */
package ru.welsavia.channelone.tv1player.player.model

enum class AdType {
    PRE_ROLL, MID_ROLL, PAUSE_ROLL, POST_ROLL
}

enum class VolumeState {
    ENABLED, MUTED
}
