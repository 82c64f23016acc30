package com.yandex.mobile.ads.video;

import androidx.annotation.NonNull;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): the answer to an ad
 * request, either a result or an error.
 */
public interface RequestListener<T> {

    void onSuccess(@NonNull T result);

    void onFailure(@NonNull VideoAdError error);
}
