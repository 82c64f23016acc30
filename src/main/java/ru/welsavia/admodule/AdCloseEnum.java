package ru.welsavia.admodule;

/**
 * Whether a click-through closes the ad (the VAST extension "closeAct").
 */
public enum AdCloseEnum {
    YES, NO;

    static AdCloseEnum fromVast(String value) {
        return "yes".equalsIgnoreCase(value != null ? value.trim() : null) ? YES : NO;
    }
}
