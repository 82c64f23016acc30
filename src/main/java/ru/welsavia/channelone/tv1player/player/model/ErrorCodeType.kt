package ru.welsavia.channelone.tv1player.player.model

/**
 * API0*: the remote config (DE bad or stale data, NW network); API1*: the live stream info (EM
 * empty, NW network, UN unknown); PTB: blocked proxy type; LS: no playable live stream.
 */
enum class ErrorCodeType(val errorCode: Int) {
    API0DE(1),
    API0NW(2),
    API1EM(3),
    API1NW(4),
    API1UN(5),
    PTB(6),
    LS(7)
}
