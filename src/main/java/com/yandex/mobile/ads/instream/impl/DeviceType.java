/*
 * Device kinds that DeviceInfoProvider tells apart by UI mode.
 */
package com.yandex.mobile.ads.instream.impl;

public enum DeviceType {
    TV,
    MOBILE
}
