package com.yandex.mobile.ads.instream;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): what the content player reports.
 */
public interface ContentPlaybackListener {

    void onContentCompleted();

    void onContentResumed();

    void onContentPaused();

    void onContentStopped();

    void onContentError();
}
