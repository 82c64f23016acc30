/*
 * Sits between SubscriptionsPresenter and its attached views. Each view method wraps its arguments
 * in a command, lets the command list apply that command's strategy, passes the call to every
 * attached view, and then reports the command as applied. Because beforeApply runs before the
 * hasNotView check, a call made while no view is attached is still recorded, so Moxy can replay it
 * later through the command's apply method. Subscription lists, progress and errors use
 * AddToEndSingleStrategy; the manage-subscription call uses OneExecutionStateStrategy.
 */
package tv.federal.ui.subscriptions.views;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import tv.federal.ui.subscriptions.models.SubscriptionViewModel;

public class SubscriptionsView$$State
        extends MvpViewState<tv.federal.ui.subscriptions.views.SubscriptionsView>
        implements tv.federal.ui.subscriptions.views.SubscriptionsView {

    @Override
    public void onShowSubscriptions(List<SubscriptionViewModel> subscriptionViewModels) {
        OnShowSubscriptionsCommand onShowSubscriptionsCommand = new OnShowSubscriptionsCommand(subscriptionViewModels);
        // Recording comes first so the list is kept even when no view is present to receive it.
        viewCommands.beforeApply(onShowSubscriptionsCommand);

        if (hasNotView()) return;

        for (tv.federal.ui.subscriptions.views.SubscriptionsView view : views) {
            view.onShowSubscriptions(subscriptionViewModels);
        }

        // afterApply runs only when at least one view was attached and got the call; the early
        // return skips it otherwise.
        viewCommands.afterApply(onShowSubscriptionsCommand);
    }

    @Override
    public void onOpenManageSubscription(String sku) {
        OnOpenManageSubscriptionCommand onOpenManageSubscriptionCommand = new OnOpenManageSubscriptionCommand(sku);
        // Under OneExecutionStateStrategy the command stays queued only until it is applied once,
        // so the page is not opened again on later attaches.
        viewCommands.beforeApply(onOpenManageSubscriptionCommand);

        if (hasNotView()) return;

        for (tv.federal.ui.subscriptions.views.SubscriptionsView view : views) {
            view.onOpenManageSubscription(sku);
        }

        viewCommands.afterApply(onOpenManageSubscriptionCommand);
    }

    @Override
    public void onShowProgressBar(boolean isShow) {
        OnShowProgressBarCommand onShowProgressBarCommand = new OnShowProgressBarCommand(isShow);
        viewCommands.beforeApply(onShowProgressBarCommand);

        // A progress change made while detached is kept and replayed when a view attaches.
        if (hasNotView()) return;

        for (tv.federal.ui.subscriptions.views.SubscriptionsView view : views) {
            view.onShowProgressBar(isShow);
        }

        viewCommands.afterApply(onShowProgressBarCommand);
    }

    @Override
    public void onShowError(String error) {
        OnShowErrorCommand onShowErrorCommand = new OnShowErrorCommand(error);
        viewCommands.beforeApply(onShowErrorCommand);

        if (hasNotView()) return;

        for (tv.federal.ui.subscriptions.views.SubscriptionsView view : views) {
            view.onShowError(error);
        }

        viewCommands.afterApply(onShowErrorCommand);
    }

    @Override
    public void onShowError(int msgId) {
        OnShowError1Command onShowError1Command = new OnShowError1Command(msgId);
        viewCommands.beforeApply(onShowError1Command);

        if (hasNotView()) return;

        for (tv.federal.ui.subscriptions.views.SubscriptionsView view : views) {
            view.onShowError(msgId);
        }

        viewCommands.afterApply(onShowError1Command);
    }

    public class OnShowSubscriptionsCommand extends ViewCommand<tv.federal.ui.subscriptions.views.SubscriptionsView> {
        /**
         * Holds the same list reference that was passed in, so a replay shows whatever that list
         * contains at replay time.
         */
        public final List<SubscriptionViewModel> subscriptionViewModels;

        OnShowSubscriptionsCommand(List<SubscriptionViewModel> subscriptionViewModels) {
            // The first argument is the method name used as the command's tag; the second selects
            // the strategy that beforeApply applies.
            super("onShowSubscriptions", AddToEndSingleStrategy.class);
            this.subscriptionViewModels = subscriptionViewModels;
        }

        @Override
        public void apply(tv.federal.ui.subscriptions.views.SubscriptionsView mvpView) {
            mvpView.onShowSubscriptions(subscriptionViewModels);
        }
    }

    public class OnOpenManageSubscriptionCommand extends ViewCommand<tv.federal.ui.subscriptions.views.SubscriptionsView> {
        public final String sku;

        OnOpenManageSubscriptionCommand(String sku) {
            super("onOpenManageSubscription", OneExecutionStateStrategy.class);
            this.sku = sku;
        }

        @Override
        public void apply(tv.federal.ui.subscriptions.views.SubscriptionsView mvpView) {
            mvpView.onOpenManageSubscription(sku);
        }
    }

    public class OnShowProgressBarCommand extends ViewCommand<tv.federal.ui.subscriptions.views.SubscriptionsView> {
        public final boolean isShow;

        OnShowProgressBarCommand(boolean isShow) {
            super("onShowProgressBar", AddToEndSingleStrategy.class);
            this.isShow = isShow;
        }

        @Override
        public void apply(tv.federal.ui.subscriptions.views.SubscriptionsView mvpView) {
            mvpView.onShowProgressBar(isShow);
        }
    }

    public class OnShowErrorCommand extends ViewCommand<tv.federal.ui.subscriptions.views.SubscriptionsView> {
        public final String error;

        OnShowErrorCommand(String error) {
            super("onShowError", AddToEndSingleStrategy.class);
            this.error = error;
        }

        @Override
        public void apply(tv.federal.ui.subscriptions.views.SubscriptionsView mvpView) {
            mvpView.onShowError(error);
        }
    }

    /**
     * Carries the resource-id overload of onShowError. It shares the tag onShowError but is a
     * separate class from OnShowErrorCommand.
     */
    public class OnShowError1Command extends ViewCommand<tv.federal.ui.subscriptions.views.SubscriptionsView> {
        public final int msgId;

        OnShowError1Command(int msgId) {
            super("onShowError", AddToEndSingleStrategy.class);
            this.msgId = msgId;
        }

        @Override
        public void apply(tv.federal.ui.subscriptions.views.SubscriptionsView mvpView) {
            mvpView.onShowError(msgId);
        }
    }
}
