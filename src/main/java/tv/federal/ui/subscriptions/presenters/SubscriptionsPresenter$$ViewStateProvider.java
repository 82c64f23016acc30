package tv.federal.ui.subscriptions.presenters;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

import tv.federal.ui.subscriptions.views.SubscriptionsView$$State;

/**
 * Moxy looks this class up by name ("<presenter class>$$ViewStateProvider") when
 * SubscriptionsPresenter is built.
 */
public class SubscriptionsPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<?> getViewState() {
        return new SubscriptionsView$$State();
    }
}
