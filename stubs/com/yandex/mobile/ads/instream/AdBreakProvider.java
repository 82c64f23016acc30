package com.yandex.mobile.ads.instream;

import androidx.annotation.NonNull;

import com.yandex.mobile.ads.instream.model.InstreamAdBreak;

import java.util.List;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): the ad breaks to play.
 */
public interface AdBreakProvider {

    @NonNull
    List<InstreamAdBreak> getAdBreaks();
}
