/*
 * Declares the screen calls SubscriptionsPresenter can make beyond BaseView's. Unless a method
 * overrides it, each call is replayed with AddToEndSingleStrategy.
 */
package tv.federal.ui.subscriptions.views;

import java.util.List;

import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;
import moxy.viewstate.strategy.StateStrategyType;

import tv.federal.ui.base.views.BaseView;
import tv.federal.ui.subscriptions.models.SubscriptionViewModel;

@StateStrategyType(value = AddToEndSingleStrategy.class)
public interface SubscriptionsView extends BaseView {
    void onShowSubscriptions(List<SubscriptionViewModel> subscriptionViewModels);

    /**
     * Opening the management page is a one-time action, so it must not be replayed on every
     * reattach.
     */
    @StateStrategyType(value = OneExecutionStateStrategy.class)
    void onOpenManageSubscription(String sku);
}
