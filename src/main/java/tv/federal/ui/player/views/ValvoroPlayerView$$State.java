/*
 * Queues every ValvoroPlayerView call as a Moxy command and passes it on to each attached view, so
 * that a view which attaches later can be brought up to date. Each public method builds a command
 * and hands it to viewCommands.beforeApply, where the command's strategy decides what stays
 * queued. It then calls the same method on every view in views and finally calls afterApply. The
 * nested command classes carry the arguments and a strategy: AddToEndSingleStrategy keeps the
 * latest command of its type for replay, and OneExecutionStateStrategy drops the command once it
 * has been applied.
 */
package tv.federal.ui.player.views;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

import tv.federal.ui.player.models.ProgramModel;

public class ValvoroPlayerView$$State extends MvpViewState<ValvoroPlayerView> implements ValvoroPlayerView {
    @Override
    public void onSetScale(Float scale) {
        // The command is queued before the attached check, so the scale is kept even with no view
        // attached and is replayed on the next attach; an earlier queued scale command of this
        // type is replaced.
        OnSetScaleCommand onSetScaleCommand = new OnSetScaleCommand(scale);
        viewCommands.beforeApply(onSetScaleCommand);

        // Returning here skips afterApply, so the command stays queued until a view attaches and
        // it is replayed there.
        if (hasNotView()) return;

        for (ValvoroPlayerView view: views) {
            view.onSetScale(scale);
        }
        viewCommands.afterApply(onSetScaleCommand);
    }

    @Override
    public void setVolume(boolean isMuted) {
        // Volume uses OneExecutionStateStrategy: with a view attached, afterApply removes the
        // command right after delivery, so a later attach does not replay it; with none attached
        // it waits for the next attach and then runs once.
        SetVolumeCommand setVolumeCommand = new SetVolumeCommand(isMuted);
        viewCommands.beforeApply(setVolumeCommand);

        if (hasNotView()) return;

        for (ValvoroPlayerView view: views) {
            view.setVolume(isMuted);
        }
        viewCommands.afterApply(setVolumeCommand);
    }

    @Override
    public void setProgram(ProgramModel programModel) {
        SetProgramCommand setProgramCommand = new SetProgramCommand(programModel);
        viewCommands.beforeApply(setProgramCommand);

        if (hasNotView()) return;

        for (ValvoroPlayerView view: views) {
            view.setProgram(programModel);
        }
        viewCommands.afterApply(setProgramCommand);
    }

    @Override
    public void onSetChannelLogo(String channelLogoUrl) {
        OnSetChannelLogoCommand onSetChannelLogoCommand = new OnSetChannelLogoCommand(channelLogoUrl);
        viewCommands.beforeApply(onSetChannelLogoCommand);

        if (hasNotView()) return;

        for (ValvoroPlayerView view: views) {
            view.onSetChannelLogo(channelLogoUrl);
        }
        viewCommands.afterApply(onSetChannelLogoCommand);
    }

    @Override
    public void setNextSourceBtnVisibility(boolean isVisible) {
        SetNextSourceBtnVisibilityCommand setNextSourceBtnVisibilityCommand = new SetNextSourceBtnVisibilityCommand(isVisible);
        viewCommands.beforeApply(setNextSourceBtnVisibilityCommand);

        if (hasNotView()) return;

        for (ValvoroPlayerView view: views) {
            view.setNextSourceBtnVisibility(isVisible);
        }
        viewCommands.afterApply(setNextSourceBtnVisibilityCommand);
    }

    @Override
    public void pausePlayer() {
        // Pause carries no argument and runs once, like setVolume; a pause issued while no view is
        // attached still reaches the next view that attaches.
        PausePlayerCommand pausePlayerCommand = new PausePlayerCommand();
        viewCommands.beforeApply(pausePlayerCommand);

        if (hasNotView()) return;

        for (ValvoroPlayerView view: views) {
            view.pausePlayer();
        }
        viewCommands.afterApply(pausePlayerCommand);
    }

    @Override
    public void setFavorite(boolean isFavorite) {
        SetFavoriteCommand setFavoriteCommand = new SetFavoriteCommand(isFavorite);
        viewCommands.beforeApply(setFavoriteCommand);

        if (hasNotView()) return;

        for (ValvoroPlayerView view: views) {
            view.setFavorite(isFavorite);
        }
        viewCommands.afterApply(setFavoriteCommand);
    }

    @Override
    public void onShowProgressBar(boolean isShow) {
        // Progress bar state here is one-shot, so a view that attaches later does not get the last
        // spinner state back unless it was never delivered.
        OnShowProgressBarCommand onShowProgressBarCommand = new OnShowProgressBarCommand(isShow);
        viewCommands.beforeApply(onShowProgressBarCommand);

        if (hasNotView()) return;

        for (ValvoroPlayerView view: views) {
            view.onShowProgressBar(isShow);
        }
        viewCommands.afterApply(onShowProgressBarCommand);
    }

    @Override
    public void onShowError(String message) {
        OnShowErrorCommand onShowErrorCommand = new OnShowErrorCommand(message);
        viewCommands.beforeApply(onShowErrorCommand);

        if (hasNotView()) return;

        for (ValvoroPlayerView view: views) {
            view.onShowError(message);
        }
        viewCommands.afterApply(onShowErrorCommand);
    }

    @Override
    public void onShowError(int resId) {
        // The int overload gets its own command class, but it shares the onShowError tag with the
        // String version; both run once.
        OnShowError1Command onShowError1Command = new OnShowError1Command(resId);
        viewCommands.beforeApply(onShowError1Command);

        if (hasNotView()) return;

        for (ValvoroPlayerView view: views) {
            view.onShowError(resId);
        }
        viewCommands.afterApply(onShowError1Command);
    }




    public class OnSetScaleCommand extends ViewCommand<ValvoroPlayerView> {
        /**
         * Boxed Float, so a null scale is stored and passed to the view as it is.
         */
        public final Float scale;

        OnSetScaleCommand(Float scale) {
            // The tag and strategy class go to ViewCommand; the strategy decides how beforeApply
            // and afterApply treat this command in the queue.
            super("onSetScale", AddToEndSingleStrategy.class);
            this.scale = scale;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.onSetScale(scale);
        }
    }



    public class SetVolumeCommand extends ViewCommand<ValvoroPlayerView> {
        public final boolean isMuted;

        SetVolumeCommand(boolean isMuted) {
            super("setVolume", OneExecutionStateStrategy.class);
            this.isMuted = isMuted;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.setVolume(isMuted);
        }

    }



    public class SetProgramCommand extends ViewCommand<ValvoroPlayerView> {
        /**
         * Stores the reference passed to setProgram as it is; no copy is made here.
         */
        public final ProgramModel programModel;

        SetProgramCommand(ProgramModel programModel) {
            super("setProgram", AddToEndSingleStrategy.class);
            this.programModel = programModel;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.setProgram(programModel);
        }

    }



    public class OnSetChannelLogoCommand extends ViewCommand<ValvoroPlayerView> {
        public final String channelLogoUrl;

        OnSetChannelLogoCommand(String channelLogoUrl) {
            super("onSetChannelLogo", AddToEndSingleStrategy.class);
            this.channelLogoUrl = channelLogoUrl;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.onSetChannelLogo(channelLogoUrl);
        }

    }



    public class SetNextSourceBtnVisibilityCommand extends ViewCommand<ValvoroPlayerView> {
        public final boolean isVisible;

        SetNextSourceBtnVisibilityCommand(boolean isVisible) {
            super("setNextSourceBtnVisibility", AddToEndSingleStrategy.class);
            this.isVisible = isVisible;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.setNextSourceBtnVisibility(isVisible);
        }

    }



    public class PausePlayerCommand extends ViewCommand<ValvoroPlayerView> {
        /**
         * There are no fields because pausePlayer has nothing to carry, so only the tag and
         * strategy are set.
         */
        PausePlayerCommand() {
            super("pausePlayer", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.pausePlayer();
        }

    }



    public class SetFavoriteCommand extends ViewCommand<ValvoroPlayerView> {
        public final boolean isFavorite;

        SetFavoriteCommand(boolean isFavorite) {
            // setFavorite keeps its latest value, so a view that attaches later shows the current
            // favorite flag.
            super("setFavorite", AddToEndSingleStrategy.class);
            this.isFavorite = isFavorite;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.setFavorite(isFavorite);
        }

    }



    public class OnShowProgressBarCommand extends ViewCommand<ValvoroPlayerView> {
        public final boolean isShow;

        OnShowProgressBarCommand(boolean isShow) {
            super("onShowProgressBar", OneExecutionStateStrategy.class);
            this.isShow = isShow;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.onShowProgressBar(isShow);
        }

    }



    public class OnShowErrorCommand extends ViewCommand<ValvoroPlayerView> {
        public final String message;

        OnShowErrorCommand(String message) {
            super("onShowError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.onShowError(message);
        }

    }



    /**
     * A separate class from OnShowErrorCommand for the int overload, so a message error and a
     * resource error are distinct command types in the queue.
     */
    public class OnShowError1Command extends ViewCommand<ValvoroPlayerView> {
        public final int resId;

        OnShowError1Command(int resId) {
            super("onShowError", OneExecutionStateStrategy.class);
            this.resId = resId;
        }

        @Override
        public void apply(ValvoroPlayerView mvpView) {
            mvpView.onShowError(resId);
        }

    }

}
