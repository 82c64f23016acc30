package ru.welsavia.channelone.tv1player.exceptions

import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType

/**
 * Unchecked, so Java callers may catch it around a Kotlin getter that throws it.
 */
class EmptyUrlsQueueException(message: String) : RuntimeException(message)

/**
 * Carries the error code type that the live stream info answer is reported with.
 */
class StreamFormatInfoException(val errorCodeType: ErrorCodeType, message: String) : RuntimeException(message)

class StreamException(message: String) : Exception(message)
