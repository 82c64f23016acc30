package ru.welsavia.channelone.tv1player.player

/**
 * The player that RestrictionsResolver switches between the main video and the restriction.
 */
interface RestrictionsListener {
    val playerState: VideoPlayer.State

    fun startRestriction()

    fun startMainVideo()
}
