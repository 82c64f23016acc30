package com.yandex.mobile.ads.impl;

import androidx.annotation.Nullable;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): names the source an ad
 * came from.
 */
public interface SourceProvider {

    @Nullable
    String getSourceName();
}
