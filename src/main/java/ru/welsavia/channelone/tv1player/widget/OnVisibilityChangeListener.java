/*
 * A single-method callback, passed true on becoming visible and false on becoming hidden.
 */
package ru.welsavia.channelone.tv1player.widget;

public interface OnVisibilityChangeListener {
    void onVisibilityChange(boolean isVisible);
}
