/*
 * Keeps the current list of subscription view models and pushes it to the view. The first attach
 * reads the list from BillingService; after that, BillingService's change callback replaces it and
 * shows the new list. The presenter listens for changes only while a view is attached. It turns a
 * row position into a product id before asking BillingService to start the purchase.
 */
package tv.federal.ui.subscriptions.presenters;

import android.app.Activity;

import java.util.List;

import moxy.InjectViewState;

import tv.federal.di.services.BillingService;
import tv.federal.ui.base.presenters.BasePresenter;
import tv.federal.ui.subscriptions.models.SubscriptionViewModel;
import tv.federal.ui.subscriptions.views.SubscriptionsView;

@InjectViewState
public class SubscriptionsPresenter extends BasePresenter<SubscriptionsView> implements BillingService.SubscriptionsChangeListener {
    private List<SubscriptionViewModel> subscriptionViewModels;

    @Override
    protected void onFirstViewAttach() {
        super.onFirstViewAttach();
        subscriptionViewModels = BillingService.getInstance().getSubscriptionViewModels();
        getViewState().onShowSubscriptions(subscriptionViewModels);
    }

    @Override
    public void attachView(SubscriptionsView view) {
        BillingService.getInstance().subscribeToSubscriptionChanges(this);
        super.attachView(view);
    }

    @Override
    public void detachView(SubscriptionsView view) {
        BillingService.getInstance().unsubscribeFromSubscriptionChanges(this);
        super.detachView(view);
    }

    @Override
    public void onChange(List<SubscriptionViewModel> subscriptionViewModels) {
        this.subscriptionViewModels = subscriptionViewModels;
        getViewState().onShowSubscriptions(subscriptionViewModels);
    }

    public void provideSubscribeClick(Activity activity, int position) {
        // Positions outside 0 to size minus 1 are ignored. With three items, position 3 fails the
        // check and no purchase starts.
        if(position >= 0 && position <= this.subscriptionViewModels.size() - 1) {
            String sku = this.subscriptionViewModels.get(position).getProductId();
            BillingService.getInstance().subscribe(activity, sku);
        }
    }
}
