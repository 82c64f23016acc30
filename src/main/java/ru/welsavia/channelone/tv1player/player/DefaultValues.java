package ru.welsavia.channelone.tv1player.player;

import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Values the player uses when neither its arguments nor the remote config give one.
 */
public final class DefaultValues {

    /**
     * Installed as the process-wide CookieHandler, so media requests keep their cookies.
     */
    public static final CookieManager DEFAULT_COOKIE_MANAGER = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    public static final long CONNECT_TIMEOUT_MS = 10000;
    public static final long READ_TIMEOUT_MS = 10000;
    public static final int ONE_URL_MAX_TRIES = 1;
    public static final long RESTRICTIONS_REFRESH_PERIOD_MS = 60000;
    public static final long SCHEDULE_REFRESH_PERIOD_MS = 60000;

    private DefaultValues() {
    }
}
