/*
 * Holds one channel's icon string for a subscription row; only this package can construct it.
 */
package tv.federal.ui.subscriptions.models;

public class SubscriptionChannelViewModel {
    private String icon;

    SubscriptionChannelViewModel(String icon) {
        this.icon = icon;
    }


    public String getIcon() {
        return icon;
    }
}
