package com.yandex.mobile.ads.instream;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): the settings ads play with; the
 * stand-in has none to set.
 */
public final class AdSettings {
}
