package ru.welsavia.channelone.tv1player.util

import java.util.UUID

object IdHelper {

    /**
     * A short code that ties a tracked error to the dialog showing it, e.g. "3F9A1C".
     */
    @JvmStatic
    fun generateErrorCode(): String =
        UUID.randomUUID().toString().replace("-", "").take(6).uppercase()
}
