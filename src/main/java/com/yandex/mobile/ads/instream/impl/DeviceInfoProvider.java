package com.yandex.mobile.ads.instream.impl;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

/**
 * Tells a TV, by the UI mode of the configuration, from any other device.
 */
final class DeviceInfoProvider {

    @NonNull
    private final Context context;

    DeviceInfoProvider(@NonNull final Context context) {
        this.context = context;
    }

    @NonNull
    final DeviceType getDeviceType() {
        final int uiMode = context.getResources().getConfiguration().uiMode;
        if ((uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            return DeviceType.TV;
        }
        return DeviceType.MOBILE;
    }
}
