package com.yandex.mobile.ads.impl;

/**
 * Stand-in for the Yandex mobile ads SDK (an ad service, not served here): the source an ad came
 * from.
 */
public interface AdSourceInfo {

    String getName();
}
