package ru.welsavia.channelone.tv1player.cast;

import su.litvak.chromecast.api.v2.Request;

/**
 * The command that starts the stream on the receiver app, sent as JSON in the receiver's
 * namespace: {"action": ..., "receiverConfigUrl": ..., "requestId": ...}.
 */
public class CastRequest implements Request {

    private final String action;
    private final String receiverConfigUrl;
    private Long requestId;

    public CastRequest(String action, String receiverConfigUrl) {
        this.action = action;
        this.receiverConfigUrl = receiverConfigUrl;
    }

    public String getAction() {
        return action;
    }

    public String getReceiverConfigUrl() {
        return receiverConfigUrl;
    }

    @Override
    public Long getRequestId() {
        return requestId;
    }

    @Override
    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }
}
