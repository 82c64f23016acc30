/*
 * Implements the native player view by recording each call as a Moxy command before forwarding it
 * to every attached view, so a view that attaches later can be brought up to date from the queued
 * commands. Every method takes the same three steps: beforeApply lets the command's strategy queue
 * it, the call returns early when no view is attached, and otherwise each view is called directly
 * and afterApply lets the strategy drop or keep the command. The strategy class passed into each
 * command decides the queueing at runtime, so it must match the interface annotation.
 */
package tv.federal.ui.player.views

import com.google.android.exoplayer2.SimpleExoPlayer
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import tv.federal.data.models.StreamQuality
import tv.federal.ui.player.models.ProgramModel

// Moxy resolves the view state class by the "$$State" suffix
class `NativePlayerView$$State` : MvpViewState<NativePlayerView>(), NativePlayerView {

    override fun onAttachPlayerToView(exoPlayer: SimpleExoPlayer) {
        val command = OnAttachPlayerToViewCommand(exoPlayer)
        // The command is queued first, even with no view attached, so it can be replayed when a
        // view attaches; a one-execution command stays queued until some view has received it.
        viewCommands.beforeApply(command)
        // With no view attached, afterApply is skipped, so a one-execution command is not removed
        // before any view has seen it.
        if (hasNotView()) {
            return
        }
        // Views already attached get the call directly; the queue serves only views that attach
        // later.
        for (view in views) {
            view.onAttachPlayerToView(exoPlayer)
        }
        // For this one-execution command, afterApply removes it from the queue, so the queue no
        // longer holds the player.
        viewCommands.afterApply(command)
    }

    /**
     * Holds the player instance while queued, so a view attaching after the call still receives
     * the player.
     */
    inner class OnAttachPlayerToViewCommand(val exoPlayer: SimpleExoPlayer) : ViewCommand<NativePlayerView>("onAttachPlayerToView", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.onAttachPlayerToView(exoPlayer)
        }
    }

    override fun showValvoroLogo() {
        val command = ShowValvoroLogoCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showValvoroLogo()
        }
        viewCommands.afterApply(command)
    }

    inner class ShowValvoroLogoCommand : ViewCommand<NativePlayerView>("showValvoroLogo", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.showValvoroLogo()
        }
    }

    /**
     * Add-to-end-single keeps at most one logo command in the queue, so a call with a null logo
     * replaces an earlier call with a URL rather than following it.
     */
    override fun setChannelLogo(logoUrl: String?) {
        val command = SetChannelLogoCommand(logoUrl)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.setChannelLogo(logoUrl)
        }
        viewCommands.afterApply(command)
    }

    inner class SetChannelLogoCommand(val logoUrl: String?) : ViewCommand<NativePlayerView>("setChannelLogo", AddToEndSingleStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.setChannelLogo(logoUrl)
        }
    }

    /**
     * Two calls with no view attached, first with program A and then with B, leave only the B
     * command queued, and a view attaching then receives only B.
     */
    override fun setProgram(programModel: ProgramModel) {
        val command = SetProgramCommand(programModel)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.setProgram(programModel)
        }
        viewCommands.afterApply(command)
    }

    inner class SetProgramCommand(val programModel: ProgramModel) : ViewCommand<NativePlayerView>("setProgram", AddToEndSingleStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.setProgram(programModel)
        }
    }

    override fun setMute(isMuted: Boolean) {
        val command = SetMuteCommand(isMuted)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.setMute(isMuted)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Under one-execution, a mute state set while no view is attached is applied once to the next
     * view and then forgotten, so a later reattach does not receive it again.
     */
    inner class SetMuteCommand(val isMuted: Boolean) : ViewCommand<NativePlayerView>("setMute", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.setMute(isMuted)
        }
    }

    override fun onShowQualitySettings(isShow: Boolean) {
        val command = OnShowQualitySettingsCommand(isShow)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.onShowQualitySettings(isShow)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Add-to-end-single keeps the last visibility flag for quality settings, while the
     * showQualitySettings command below is one-shot and is not replayed after it has run.
     */
    inner class OnShowQualitySettingsCommand(val isShow: Boolean) : ViewCommand<NativePlayerView>("onShowQualitySettings", AddToEndSingleStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.onShowQualitySettings(isShow)
        }
    }

    override fun showQualitySettings(currentQuality: StreamQuality) {
        val command = ShowQualitySettingsCommand(currentQuality)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showQualitySettings(currentQuality)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowQualitySettingsCommand(val currentQuality: StreamQuality) : ViewCommand<NativePlayerView>("showQualitySettings", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.showQualitySettings(currentQuality)
        }
    }

    /**
     * Calls with states 2 and then 3 while detached leave one command in the queue, holding 3.
     */
    override fun updateBuffering(playbackState: Int) {
        val command = UpdateBufferingCommand(playbackState)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.updateBuffering(playbackState)
        }
        viewCommands.afterApply(command)
    }

    inner class UpdateBufferingCommand(val playbackState: Int) : ViewCommand<NativePlayerView>("updateBuffering", AddToEndSingleStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.updateBuffering(playbackState)
        }
    }

    override fun showNextSourceButton(isShow: Boolean) {
        val command = ShowNextSourceButtonCommand(isShow)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showNextSourceButton(isShow)
        }
        viewCommands.afterApply(command)
    }

    inner class ShowNextSourceButtonCommand(val isShow: Boolean) : ViewCommand<NativePlayerView>("showNextSourceButton", AddToEndSingleStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.showNextSourceButton(isShow)
        }
    }

    /**
     * Carries no arguments; each call made while detached adds its own command, so three calls
     * before a view attaches are all replayed, one after another.
     */
    override fun onNextSource() {
        val command = OnNextSourceCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.onNextSource()
        }
        viewCommands.afterApply(command)
    }

    inner class OnNextSourceCommand : ViewCommand<NativePlayerView>("onNextSource", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.onNextSource()
        }
    }

    override fun setShowNextSourceTooltip(isShow: Boolean) {
        val command = SetShowNextSourceTooltipCommand(isShow)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.setShowNextSourceTooltip(isShow)
        }
        viewCommands.afterApply(command)
    }

    inner class SetShowNextSourceTooltipCommand(val isShow: Boolean) : ViewCommand<NativePlayerView>("setShowNextSourceTooltip", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.setShowNextSourceTooltip(isShow)
        }
    }

    override fun closeChannel() {
        val command = CloseChannelCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.closeChannel()
        }
        viewCommands.afterApply(command)
    }

    /**
     * Close is one-shot: if queued while detached, it runs on the next attached view and is then
     * removed.
     */
    inner class CloseChannelCommand : ViewCommand<NativePlayerView>("closeChannel", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.closeChannel()
        }
    }

    /**
     * Comes from the base player view; the nullable scale is passed unchanged, and only the latest
     * value stays queued.
     */
    override fun onSetScale(scale: Float?) {
        val command = OnSetScaleCommand(scale)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.onSetScale(scale)
        }
        viewCommands.afterApply(command)
    }

    inner class OnSetScaleCommand(val scale: Float?) : ViewCommand<NativePlayerView>("onSetScale", AddToEndSingleStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.onSetScale(scale)
        }
    }

    /**
     * Favorite state is lasting: only the latest flag is kept and replayed on each reattach.
     */
    override fun setFavorite(isFavorite: Boolean) {
        val command = SetFavoriteCommand(isFavorite)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.setFavorite(isFavorite)
        }
        viewCommands.afterApply(command)
    }

    inner class SetFavoriteCommand(val isFavorite: Boolean) : ViewCommand<NativePlayerView>("setFavorite", AddToEndSingleStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.setFavorite(isFavorite)
        }
    }

    /**
     * Here the progress bar command is one-shot, unlike in the container view state, so a view
     * reattaching after it has run gets no progress bar state.
     */
    override fun onShowProgressBar(isShow: Boolean) {
        val command = OnShowProgressBarCommand(isShow)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.onShowProgressBar(isShow)
        }
        viewCommands.afterApply(command)
    }

    inner class OnShowProgressBarCommand(val isShow: Boolean) : ViewCommand<NativePlayerView>("onShowProgressBar", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.onShowProgressBar(isShow)
        }
    }

    override fun onShowError(message: String?) {
        val command = OnShowErrorCommand(message)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.onShowError(message)
        }
        viewCommands.afterApply(command)
    }

    inner class OnShowErrorCommand(val message: String?) : ViewCommand<NativePlayerView>("onShowError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.onShowError(message)
        }
    }

    /**
     * This overload takes a resource id; its command has its own class with a 1 suffix but shares
     * the onShowError command name with the message overload.
     */
    override fun onShowError(resId: Int) {
        val command = OnShowError1Command(resId)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.onShowError(resId)
        }
        viewCommands.afterApply(command)
    }

    inner class OnShowError1Command(val resId: Int) : ViewCommand<NativePlayerView>("onShowError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: NativePlayerView) {
            view.onShowError(resId)
        }
    }
}
