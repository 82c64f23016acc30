/*
 * Queues each ProgramView call as a Moxy command before passing it to every attached view, and
 * replays queued commands to views that attach later. Each method passes its command to
 * viewCommands.beforeApply and returns early when no view is attached. Otherwise it calls the view
 * method on each view and then calls afterApply. Every command here uses AddToEndSingleStrategy
 * except StartPlayerCommand, which runs once, so progress and error state are replayed on reattach
 * but starting the player is not.
 */
package tv.federal.ui.program.views;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import tv.federal.data.responses.Stats;
import tv.federal.domain.entities.IChannel;

public class ProgramView$$State extends MvpViewState<ProgramView> implements ProgramView {
    @Override
    public void onLoadProgram(String url) {
        OnLoadProgramCommand onLoadProgramCommand = new OnLoadProgramCommand(url);
        viewCommands.beforeApply(onLoadProgramCommand);

        // Returning before afterApply leaves the command queued, so the URL load is delivered when
        // a view attaches.
        if (hasNotView()) return;

        for (ProgramView view: views) {
            view.onLoadProgram(url);
        }
        viewCommands.afterApply(onLoadProgramCommand);
    }

    @Override
    public void startPlayer(IChannel channel, Stats stats) {
        StartPlayerCommand startPlayerCommand = new StartPlayerCommand(channel, stats);
        // Queued under OneExecutionStateStrategy: if no view is attached, the start request waits
        // for the next attach and is removed after that delivery, so it reaches a view at most
        // once.
        viewCommands.beforeApply(startPlayerCommand);

        if (hasNotView()) return;

        for (ProgramView view: views) {
            view.startPlayer(channel, stats);
        }
        viewCommands.afterApply(startPlayerCommand);
    }

    @Override
    public void onShowProgressBar(boolean isShow) {
        OnShowProgressBarCommand onShowProgressBarCommand = new OnShowProgressBarCommand(isShow);
        // Progress state is kept on this screen: a later call replaces the queued command, so a
        // view that attaches later sees only the last value.
        viewCommands.beforeApply(onShowProgressBarCommand);

        if (hasNotView()) return;

        for (ProgramView view: views) {
            view.onShowProgressBar(isShow);
        }
        viewCommands.afterApply(onShowProgressBarCommand);
    }

    @Override
    public void onShowError(String message) {
        OnShowErrorCommand onShowErrorCommand = new OnShowErrorCommand(message);
        viewCommands.beforeApply(onShowErrorCommand);

        if (hasNotView()) return;

        for (ProgramView view: views) {
            view.onShowError(message);
        }
        viewCommands.afterApply(onShowErrorCommand);
    }

    @Override
    public void onShowError(int resId) {
        OnShowError1Command onShowError1Command = new OnShowError1Command(resId);
        viewCommands.beforeApply(onShowError1Command);

        if (hasNotView()) return;

        for (ProgramView view: views) {
            view.onShowError(resId);
        }
        viewCommands.afterApply(onShowError1Command);
    }




    public class OnLoadProgramCommand extends ViewCommand<ProgramView> {
        public final String url;

        OnLoadProgramCommand(String url) {
            super("onLoadProgram", AddToEndSingleStrategy.class);
            this.url = url;
        }

        @Override
        public void apply(ProgramView mvpView) {
            mvpView.onLoadProgram(url);
        }

    }



    public class StartPlayerCommand extends ViewCommand<ProgramView> {
        /**
         * Both fields hold the references passed to startPlayer, so the view receives the
         * presenter's own channel and stats objects.
         */
        public final IChannel channel;
        public final Stats stats;

        StartPlayerCommand(IChannel channel, Stats stats) {
            super("startPlayer", OneExecutionStateStrategy.class);
            this.channel = channel;
            this.stats = stats;
        }

        @Override
        public void apply(ProgramView mvpView) {
            mvpView.startPlayer(channel, stats);
        }

    }



    public class OnShowProgressBarCommand extends ViewCommand<ProgramView> {
        public final boolean isShow;

        OnShowProgressBarCommand(boolean isShow) {
            super("onShowProgressBar", AddToEndSingleStrategy.class);
            this.isShow = isShow;
        }

        @Override
        public void apply(ProgramView mvpView) {
            mvpView.onShowProgressBar(isShow);
        }

    }



    public class OnShowErrorCommand extends ViewCommand<ProgramView> {
        public final String message;

        OnShowErrorCommand(String message) {
            // An error message stays queued, so it is shown again to each view that attaches until
            // a later error of this type replaces it.
            super("onShowError", AddToEndSingleStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(ProgramView mvpView) {
            mvpView.onShowError(message);
        }

    }



    public class OnShowError1Command extends ViewCommand<ProgramView> {
        public final int resId;

        OnShowError1Command(int resId) {
            super("onShowError", AddToEndSingleStrategy.class);
            this.resId = resId;
        }

        @Override
        public void apply(ProgramView mvpView) {
            mvpView.onShowError(resId);
        }

    }

}
