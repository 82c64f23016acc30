package ru.welsavia.admodule.tracking;

/**
 * The tracking events of a VAST ad. toString gives the event's name in the VAST: the event
 * attribute of a Tracking element, or "impression" for the Impression elements.
 */
public enum AdFoxTrackingType {
    ON_VAST_LOAD("onVastLoad"),
    IMPRESSION("impression"),
    CREATIVE_VIEW("creativeView"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    PAUSE("pause"),
    RESUME("resume"),
    MUTE("mute"),
    UNMUTE("unmute"),
    CLOSE("close"),
    SKIP_ADD("skip");

    private final String event;

    AdFoxTrackingType(String event) {
        this.event = event;
    }

    @Override
    public String toString() {
        return event;
    }
}
