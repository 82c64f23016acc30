package com.yandex.mobile.ads.instream;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): what the ad player reports.
 */
public interface AdPlayerListener {

    void onAdPrepared();

    void onAdStarted();

    void onAdPaused();

    void onAdResumed();

    void onAdCompleted();

    void onAdError();
}
