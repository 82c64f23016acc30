/*
 * Sits between the presenter and the attached MainView. Each MainView call becomes a command
 * object holding its arguments, is registered with viewCommands, is sent to every attached view,
 * and is then marked as applied. Every command uses OneExecutionStateStrategy. Under Moxy's rules,
 * a call made while no view is attached waits in the queue and is applied once when a view
 * attaches, and a command already delivered is not replayed on later attaches. The inner command
 * classes exist so a queued call can be replayed through apply with its original arguments.
 */
package tv.federal.ui.main.views;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import tv.federal.data.responses.Channels;

public class MainView$$State extends MvpViewState<tv.federal.ui.main.views.MainView> implements tv.federal.ui.main.views.MainView {
    @Override
    public void onShowChannelsFragment(Channels channels, int channelIdToOpen) {
        // The command is built and passed to beforeApply before the view check, so the call is
        // already queued if hasNotView returns early.
        tv.federal.ui.main.views.MainView$$State.OnShowChannelsFragmentCommand onShowChannelsFragmentCommand = new tv.federal.ui.main.views.MainView$$State.OnShowChannelsFragmentCommand(channels, channelIdToOpen);
        viewCommands.beforeApply(onShowChannelsFragmentCommand);

        // The early return skips afterApply, so the command stays queued for the next attach. With
        // views present, each gets the call directly, and afterApply then removes the command.
        if (hasNotView()) {
            return;
        } else {
            // views may hold more than one attached view. Each receives the same arguments.
            for(tv.federal.ui.main.views.MainView view : views) {
                view.onShowChannelsFragment(channels, channelIdToOpen);
            }
        }

        viewCommands.afterApply(onShowChannelsFragmentCommand);
    }

    @Override
    public void onShowSubscriptionsFragment() {
        // Has no arguments, so the command only records that the subscriptions screen was
        // requested.
        tv.federal.ui.main.views.MainView$$State.OnShowSubscriptionsFragmentCommand onShowSubscriptionsFragmentCommand = new tv.federal.ui.main.views.MainView$$State.OnShowSubscriptionsFragmentCommand();
        viewCommands.beforeApply(onShowSubscriptionsFragmentCommand);

        if (hasNotView()) {
            return;
        } else {
            for(tv.federal.ui.main.views.MainView view : views) {
                view.onShowSubscriptionsFragment();
            }
        }

        viewCommands.afterApply(onShowSubscriptionsFragmentCommand);
    }

    @Override
    public void onShowProgramFragment(Channels channels) {
        // The command keeps the Channels reference as given, so a later replay uses whatever that
        // object holds at replay time.
        tv.federal.ui.main.views.MainView$$State.OnShowProgramFragmentCommand onShowProgramFragmentCommand = new tv.federal.ui.main.views.MainView$$State.OnShowProgramFragmentCommand(channels);
        viewCommands.beforeApply(onShowProgramFragmentCommand);

        if (hasNotView()) {
            return;
        } else {
            for(tv.federal.ui.main.views.MainView view : views) {
                view.onShowProgramFragment(channels);
            }
        }

        viewCommands.afterApply(onShowProgramFragmentCommand);
    }

    @Override
    public void onShowRatingDialog() {
        // Queued like the rest, so a rating request made while no view is attached is shown once a
        // view next attaches.
        tv.federal.ui.main.views.MainView$$State.OnShowRatingDialogCommand onShowRatingDialogCommand = new tv.federal.ui.main.views.MainView$$State.OnShowRatingDialogCommand();
        viewCommands.beforeApply(onShowRatingDialogCommand);

        if (hasNotView()) {
            return;
        } else {
            for(tv.federal.ui.main.views.MainView view : views) {
                view.onShowRatingDialog();
            }
        }

        viewCommands.afterApply(onShowRatingDialogCommand);
    }

    @Override
    public void onOpenAppStore() {
        // If no view is attached, the store opens only when one attaches. The strategy keeps it
        // from launching again on a later attach.
        tv.federal.ui.main.views.MainView$$State.OnOpenAppStoreCommand onOpenAppStoreCommand = new tv.federal.ui.main.views.MainView$$State.OnOpenAppStoreCommand();
        viewCommands.beforeApply(onOpenAppStoreCommand);

        if (hasNotView()) {
            return;
        } else {
            for(tv.federal.ui.main.views.MainView view : views) {
                view.onOpenAppStore();
            }
        }

        viewCommands.afterApply(onOpenAppStoreCommand);
    }

    @Override
    public void onShowFeedbackDialog() {
        // The dialog request is delivered once. A view that attaches after delivery does not
        // reopen the dialog.
        tv.federal.ui.main.views.MainView$$State.OnShowFeedbackDialogCommand onShowFeedbackDialogCommand = new tv.federal.ui.main.views.MainView$$State.OnShowFeedbackDialogCommand();
        viewCommands.beforeApply(onShowFeedbackDialogCommand);

        if (hasNotView()) {
            return;
        } else {
            for(tv.federal.ui.main.views.MainView view : views) {
                view.onShowFeedbackDialog();
            }
        }

        viewCommands.afterApply(onShowFeedbackDialogCommand);
    }

    @Override
    public void onSendFeedback(String subject) {
        // subject is stored in the command, so a delayed send uses the subject the presenter
        // passed, not a later one.
        tv.federal.ui.main.views.MainView$$State.OnSendFeedbackCommand onSendFeedbackCommand = new tv.federal.ui.main.views.MainView$$State.OnSendFeedbackCommand(subject);
        viewCommands.beforeApply(onSendFeedbackCommand);

        if (hasNotView()) {
            return;
        } else {
            for(tv.federal.ui.main.views.MainView view : views) {
                view.onSendFeedback(subject);
            }
        }

        viewCommands.afterApply(onSendFeedbackCommand);
    }

    @Override
    public void onShare() {
        // No arguments, so the command only records that the share action was requested.
        tv.federal.ui.main.views.MainView$$State.OnShareCommand onShareCommand = new tv.federal.ui.main.views.MainView$$State.OnShareCommand();
        viewCommands.beforeApply(onShareCommand);

        if (hasNotView()) {
            return;
        } else {
            for(tv.federal.ui.main.views.MainView view : views) {
                view.onShare();
            }
        }

        viewCommands.afterApply(onShareCommand);
    }

    @Override
    public void onOpenFederalWebsite() {
        // Like the store command, the viewer opens either now or at the next attach, never twice.
        tv.federal.ui.main.views.MainView$$State.OnOpenFederalWebsiteCommand onOpenFederalWebsiteCommand = new tv.federal.ui.main.views.MainView$$State.OnOpenFederalWebsiteCommand();
        viewCommands.beforeApply(onOpenFederalWebsiteCommand);

        if (hasNotView()) {
            return;
        } else {
            for(tv.federal.ui.main.views.MainView view : views) {
                view.onOpenFederalWebsite();
            }
        }

        viewCommands.afterApply(onOpenFederalWebsiteCommand);
    }

    @Override
    public void onShowProgressBar(boolean isShow) {
        // Inherited from BaseView. Each call queues its own command instead of replacing an
        // earlier one, so a show followed by a hide while detached replays as both, in order.
        tv.federal.ui.main.views.MainView$$State.OnShowProgressBarCommand onShowProgressBarCommand = new tv.federal.ui.main.views.MainView$$State.OnShowProgressBarCommand(isShow);
        viewCommands.beforeApply(onShowProgressBarCommand);

        if (hasNotView()) {
            return;
        } else {
            for(tv.federal.ui.main.views.MainView view : views) {
                view.onShowProgressBar(isShow);
            }
        }

        viewCommands.afterApply(onShowProgressBarCommand);
    }

    @Override
    public void onShowError(String message) {
        // The two onShowError overloads share the tag onShowError but use separate command
        // classes: OnShowErrorCommand for text and OnShowError1Command for a resource id.
        tv.federal.ui.main.views.MainView$$State.OnShowErrorCommand onShowErrorCommand = new tv.federal.ui.main.views.MainView$$State.OnShowErrorCommand(message);
        viewCommands.beforeApply(onShowErrorCommand);

        if (hasNotView()) {
            return;
        } else {
            for(tv.federal.ui.main.views.MainView view : views) {
                view.onShowError(message);
            }
        }

        viewCommands.afterApply(onShowErrorCommand);
    }

    @Override
    public void onShowError(int resId) {
        // The int overload queues its own command type, so text errors and resource errors replay
        // through the matching method.
        tv.federal.ui.main.views.MainView$$State.OnShowError1Command onShowError1Command = new tv.federal.ui.main.views.MainView$$State.OnShowError1Command(resId);
        viewCommands.beforeApply(onShowError1Command);

        if (hasNotView()) {
            return;
        } else {
            for(tv.federal.ui.main.views.MainView view : views) {
                view.onShowError(resId);
            }
        }

        viewCommands.afterApply(onShowError1Command);
    }


    /**
     * Keeps the resource id for replay. Its tag is the same as the text-error command's.
     */
    public class OnShowError1Command extends ViewCommand<tv.federal.ui.main.views.MainView> {
        public final int resId;

        OnShowError1Command(int resId) {
            super("onShowError", OneExecutionStateStrategy.class);
            this.resId = resId;
        }

        @Override
        public void apply(tv.federal.ui.main.views.MainView mainView) {
            mainView.onShowError(resId);
        }
    }
    /**
     * Keeps the message text so a queued error shows the same text when it is replayed.
     */
    public class OnShowErrorCommand extends ViewCommand<tv.federal.ui.main.views.MainView> {
        public final String message;

        OnShowErrorCommand(String message) {
            super("onShowError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(tv.federal.ui.main.views.MainView mainView) {
            mainView.onShowError(message);
        }
    }
    /**
     * Records one isShow value per call. Replay applies each recorded value in turn.
     */
    public class OnShowProgressBarCommand extends ViewCommand<tv.federal.ui.main.views.MainView> {
        public final boolean isShow;

        OnShowProgressBarCommand(boolean isShow) {
            super("onShowProgressBar", OneExecutionStateStrategy.class);
            this.isShow = isShow;
        }

        @Override
        public void apply(tv.federal.ui.main.views.MainView mainView) {
            mainView.onShowProgressBar(isShow);
        }
    }
    /**
     * Holds no arguments. apply just repeats the call on the given view.
     */
    public class OnOpenFederalWebsiteCommand extends ViewCommand<tv.federal.ui.main.views.MainView> {
        OnOpenFederalWebsiteCommand() {
            super("onOpenFederalWebsite", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(tv.federal.ui.main.views.MainView mainView) {
            mainView.onOpenFederalWebsite();
        }
    }
    /**
     * Holds no arguments. The share link is built by the view when apply runs.
     */
    public class OnShareCommand extends ViewCommand<tv.federal.ui.main.views.MainView> {
        OnShareCommand() {
            super("onShare", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(tv.federal.ui.main.views.MainView mainView) {
            mainView.onShare();
        }
    }
    /**
     * Holds the email subject chosen by the presenter.
     */
    public class OnSendFeedbackCommand extends ViewCommand<tv.federal.ui.main.views.MainView> {
        public final String subject;

        OnSendFeedbackCommand(String subject) {
            super("onSendFeedback", OneExecutionStateStrategy.class);
            this.subject = subject;
        }

        @Override
        public void apply(tv.federal.ui.main.views.MainView mainView) {
            mainView.onSendFeedback(subject);
        }
    }
    /**
     * Holds no arguments. The view builds or reuses its dialog when apply runs.
     */
    public class OnShowFeedbackDialogCommand extends ViewCommand<tv.federal.ui.main.views.MainView> {
        OnShowFeedbackDialogCommand() {
            super("onShowFeedbackDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(tv.federal.ui.main.views.MainView mainView) {
            mainView.onShowFeedbackDialog();
        }
    }
    /**
     * Holds no arguments. The view resolves the package name at apply time.
     */
    public class OnOpenAppStoreCommand extends ViewCommand<tv.federal.ui.main.views.MainView> {
        OnOpenAppStoreCommand() {
            super("onOpenAppStore", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(tv.federal.ui.main.views.MainView mainView) {
            mainView.onOpenAppStore();
        }
    }
    /**
     * Holds no arguments. Replay reaches the view's rating dialog logic only once.
     */
    public class OnShowRatingDialogCommand extends ViewCommand<tv.federal.ui.main.views.MainView> {
        OnShowRatingDialogCommand() {
            super("onShowRatingDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(tv.federal.ui.main.views.MainView mainView) {
            mainView.onShowRatingDialog();
        }
    }
    /**
     * Carries the Channels object that the view splits into its list and stats when apply runs.
     */
    public class OnShowProgramFragmentCommand extends ViewCommand<tv.federal.ui.main.views.MainView> {
        public final Channels channels;

        OnShowProgramFragmentCommand(Channels channels) {
            super("onShowProgramFragment", OneExecutionStateStrategy.class);
            this.channels = channels;
        }

        @Override
        public void apply(tv.federal.ui.main.views.MainView mainView) {
            mainView.onShowProgramFragment(channels);
        }
    }
    /**
     * Holds no arguments. Each apply builds a fresh subscriptions fragment in the view.
     */
    public class OnShowSubscriptionsFragmentCommand extends ViewCommand<tv.federal.ui.main.views.MainView> {
        OnShowSubscriptionsFragmentCommand() {
            super("onShowSubscriptionsFragment", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(tv.federal.ui.main.views.MainView mainView) {
            mainView.onShowSubscriptionsFragment();
        }
    }
    /**
     * Carries both arguments, so a replay opens the same channel id that the presenter asked for.
     */
    public class OnShowChannelsFragmentCommand extends ViewCommand<tv.federal.ui.main.views.MainView> {
        public final Channels channels;
        public final int channelIdToOpen;

        OnShowChannelsFragmentCommand(Channels channels, int channelIdToOpen) {
            super("onShowChannelsFragment", OneExecutionStateStrategy.class);
            this.channels = channels;
            this.channelIdToOpen = channelIdToOpen;
        }

        @Override
        public void apply(tv.federal.ui.main.views.MainView mainView) {
            mainView.onShowChannelsFragment(channels, channelIdToOpen);
        }
    }
}
