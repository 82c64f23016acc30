package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.player.model.AdType;

/**
 * The ads of each roll as the player shows them: an ad starts, is clicked through, ends (played,
 * skipped, closed or failed).
 */
public interface AdEventsListener {

    void onAdStart(AdType adType);

    void onAdClick(AdType adType);

    void onAdEnd(AdType adType);
}
