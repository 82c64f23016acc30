/*
 * Control surface shared by the single-break player and the session player, and wrapped by
 * PlaybackStepper.
 */
package com.yandex.mobile.ads.instream.impl;

import androidx.annotation.Nullable;

public interface PlayerControls {

    void setListener(@Nullable PlaybackListener listener);

    void prepare();

    void pause();

    void stop();

    void resume();
}
