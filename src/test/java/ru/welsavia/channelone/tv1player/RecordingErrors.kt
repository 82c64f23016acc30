package ru.welsavia.channelone.tv1player

import ru.welsavia.channelone.tv1player.api.SecondaryApiErrorListener

/** Records the secondary API errors reported to it as "code url" (parse errors as "parse url"). */
class RecordingErrors : SecondaryApiErrorListener {
    val errors = mutableListOf<String>()

    override fun onParseResponseError(errorMessage: String, error: Throwable?) {
        errors.add("parse $errorMessage")
    }

    override fun onRequestHttpErrorCode(errorCode: Int, errorMessage: String, error: Throwable?) {
        errors.add("$errorCode $errorMessage")
    }
}

fun recordingErrors() = RecordingErrors()
