/*
 * A single-method callback, passed true when full screen turns on, false when off.
 */
package ru.welsavia.channelone.tv1player.widget;

public interface OnFullScreenChangeListener {
    void onFullScreenChange(boolean isFullScreen);
}
