package ru.welsavia.admodule;

/**
 * What happens to an ad while it plays; each call may send the matching tracking events.
 */
public interface AdTrackingInterface {

    void adStarted();

    void adPaused();

    void adResumed();

    void adMuted();

    void adUnmuted();

    void adClosed();

    void adSkipped();

    /**
     * @param tryLoadNext whether the click ends this ad, so the next one of the slot is loaded
     */
    void adClickedThrough(boolean tryLoadNext);

    void adPlayError();

    void adFirstQuartilePlayed();

    void adMidpointPlayed();

    void adThirdQuartilePlayed();

    void adCompleted();
}
