/*
 * Implements AdEventsListener with three empty methods, so every ad start, click and end event is
 * dropped.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.player.model.AdType;

public class EmptyAdEventsListener implements AdEventsListener {

    @Override
    public void onAdStart(AdType adType) {
    }

    @Override
    public void onAdClick(AdType adType) {
    }

    @Override
    public void onAdEnd(AdType adType) {
    }
}
