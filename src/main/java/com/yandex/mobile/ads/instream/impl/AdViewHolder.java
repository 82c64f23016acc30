package com.yandex.mobile.ads.instream.impl;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The view an ad is shown in, as bound by InstreamAdBinder.
 */
public final class AdViewHolder {

    @NonNull
    private final View view;

    public AdViewHolder(@NonNull final View view) {
        this.view = view;
    }

    @NonNull
    public final View getView() {
        return view;
    }
}
