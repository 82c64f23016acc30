/*
 * Implements BufferingPlayerListener with empty bodies, so initial buffering and later stall
 * events are both dropped.
 */
package ru.welsavia.channelone.tv1player.player;

public class EmptyBufferingPlayerListener implements BufferingPlayerListener {

    @Override
    public void initBufferingStart() {
    }

    @Override
    public void initBufferingEnd() {
    }

    @Override
    public void bufferingStart() {
    }

    @Override
    public void bufferingEnd() {
    }
}
