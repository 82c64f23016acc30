package com.yandex.mobile.ads.instream;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): the answer to
 * InstreamAdLoader.loadInstreamAd, on the main thread.
 */
public interface InstreamAdLoadListener {

    void onInstreamAdLoaded(@NonNull InstreamAd instreamAd);

    void onInstreamAdFailedToLoad(@NonNull String reason);
}
