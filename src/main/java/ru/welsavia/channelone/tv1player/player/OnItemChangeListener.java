/*
 * Declares a single callback that receives an Item; setOnItemChangeListener in ValvoroTvPlayerApi
 * registers it.
 */
package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.entities.Item;

public interface OnItemChangeListener {
    void OnItemChange(Item item);
}
