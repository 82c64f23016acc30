/*
 * Moxy view state for SplashView: each view method wraps its arguments in a command, hands it to
 * viewCommands, forwards the call to every attached view and then reports it applied. With no view
 * attached, a method returns right after beforeApply, leaving the command queued so its apply can
 * replay the call on the next view. Every command uses OneExecutionStateStrategy, under which a
 * command is kept until it runs once and then dropped instead of being replayed on every reattach.
 * The two onShowError overloads have separate command classes sharing the tag "onShowError".
 */
package tv.federal.ui.splash.views;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import tv.federal.data.responses.Channels;

public class SplashView$$State extends MvpViewState<SplashView> implements SplashView {

    @Override
    public void onOpenMainScreen(Channels channels, int channelId, boolean firstAd) {
        OnOpenMainScreenCommand command = new OnOpenMainScreenCommand(channels, channelId, firstAd);
        // beforeApply runs before the view check so a call made while no view is attached is still
        // stored.
        viewCommands.beforeApply(command);

        // Returning here skips afterApply, so the command stays pending until a view attaches.
        if (hasNotView()) return;

        for (SplashView view : views) {
            view.onOpenMainScreen(channels, channelId, firstAd);
        }

        // afterApply lets the one-execution strategy drop the command now that it has reached the
        // views.
        viewCommands.afterApply(command);
    }

    @Override
    public void onShowProgressBar(boolean isShow) {
        OnShowProgressBarCommand command = new OnShowProgressBarCommand(isShow);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SplashView view : views) {
            view.onShowProgressBar(isShow);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void onShowError(String message) {
        // Text errors use OnShowErrorCommand; resource-id errors use OnShowError1Command below.
        OnShowErrorCommand command = new OnShowErrorCommand(message);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SplashView view : views) {
            view.onShowError(message);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void onShowError(int messageId) {
        OnShowError1Command command = new OnShowError1Command(messageId);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SplashView view : views) {
            view.onShowError(messageId);
        }

        viewCommands.afterApply(command);
    }

    public class OnOpenMainScreenCommand extends ViewCommand<SplashView> {

        public final Channels channels;
        public final int channelId;
        public final boolean firstAd;

        OnOpenMainScreenCommand(Channels mChannels, int mChannelId, boolean mFirstAd) {
            // The tag and strategy class tell the command queue how to keep and drop this command.
            super("onOpenMainScreen", OneExecutionStateStrategy.class);

            channels = mChannels;
            channelId = mChannelId;
            firstAd = mFirstAd;
        }

        @Override
        public void apply(SplashView mvpView) {
            // Replays the navigation on a view that attached after the call was made.
            mvpView.onOpenMainScreen(channels, channelId, firstAd);
        }
    }

    public class OnShowProgressBarCommand extends ViewCommand<SplashView> {

        public final boolean isShow;

        OnShowProgressBarCommand(boolean mIsShow) {
            super("onShowProgressBar", OneExecutionStateStrategy.class);

            isShow = mIsShow;
        }

        @Override
        public void apply(SplashView mvpView) {
            mvpView.onShowProgressBar(isShow);
        }
    }

    public class OnShowErrorCommand extends ViewCommand<SplashView> {

        public final String message;

        OnShowErrorCommand(String mMessage) {
            super("onShowError", OneExecutionStateStrategy.class);

            message = mMessage;
        }

        @Override
        public void apply(SplashView mvpView) {
            mvpView.onShowError(message);
        }
    }

    public class OnShowError1Command extends ViewCommand<SplashView> {

        public final int resId;

        OnShowError1Command(int mResId) {
            // Same tag as OnShowErrorCommand, though it carries a resource id instead of text.
            super("onShowError", OneExecutionStateStrategy.class);

            resId = mResId;
        }

        @Override
        public void apply(SplashView mvpView) {
            // Replays the resource-id error on a view attached after the call.
            mvpView.onShowError(resId);
        }
    }
}
