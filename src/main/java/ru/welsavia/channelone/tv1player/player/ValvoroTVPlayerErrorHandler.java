package ru.welsavia.channelone.tv1player.player;

import androidx.annotation.Nullable;

import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;

/**
 * Handles a fatal error of the player; the fragment's default shows the error dialog.
 */
public interface ValvoroTVPlayerErrorHandler {
    /**
     * @param errorCode the generated code that went to the tracker too, or null
     */
    void handleError(ErrorCodeType errorCodeType, @Nullable String errorCode);
}
