package ru.welsavia.channelone.tv1player.api.model

/**
 * The cast receiver app, its message namespace and the command that starts the stream on it.
 */
data class CafSender(
    val receiverId: String = "",
    val receiverNamespace: String = "",
    val commands: Commands = Commands()
) {
    data class Commands(val start: Start = Start())

    data class Start(val action: String = "", val receiverConfigUrl: String = "")
}
