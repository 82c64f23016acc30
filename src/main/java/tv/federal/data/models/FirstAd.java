package tv.federal.data.models;

/**
 * When the first full-screen ad shows. The server sends the ordinal (settings.ad.fullScreen.first_ad),
 * so the order of the constants is part of the protocol.
 */
public enum FirstAd {
    AFTER_SPLASH,
    AFTER_CHANNEL
}
