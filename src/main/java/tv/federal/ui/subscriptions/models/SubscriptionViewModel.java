/*
 * Turns one subscription product into display fields for a row: id, name, description, price,
 * subscribed flag, and a list of channel icons built from the given channels.
 */
package tv.federal.ui.subscriptions.models;

import java.util.ArrayList;
import java.util.List;

import tv.federal.data.responses.SubscriptionChannel;
import tv.federal.domain.entities.ISubscriptionChannel;

public class SubscriptionViewModel {
    private String productId;
    private String name;
    private String desc;
    private String price;
    private List<SubscriptionChannelViewModel> channels = new ArrayList<>();
    private boolean isSubscribed;

    public SubscriptionViewModel(String productId, String name, String desc, String price,
                                 List<SubscriptionChannel> channels, boolean isSubscribed) {
        this.productId = productId;
        this.name = name;
        this.desc = desc;
        this.price = price;

        // Each channel's logo preview becomes one SubscriptionChannelViewModel, kept in the same
        // order. An empty channel list gives an empty icon list, and a null one throws a
        // NullPointerException.
        for (ISubscriptionChannel c: channels) {
            this.channels.add(new SubscriptionChannelViewModel(c.getLogoPreview()));
        }

        this.isSubscribed = isSubscribed;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes this model.
     */
    public List<SubscriptionChannelViewModel> getChannels() {
        return channels;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }
}
