/*
 * Implements the player container view with the same Moxy pattern: each call is queued by its
 * command's strategy, forwarded to every attached view, and then handed to afterApply. The
 * strategies make player opening, errors and progress lasting, keeping only the latest call of
 * each command class. Next-click runs once, and the ad and close commands are never queued, so
 * they reach only views attached at the moment of the call.
 */
package tv.federal.ui.player.views

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import tv.federal.data.responses.NativeSource
import tv.federal.data.responses.Stats
import tv.federal.domain.entities.IChannel

// Moxy resolves the view state class by the "$$State" suffix
class `PlayerContainerView$$State` : MvpViewState<PlayerContainerView>(), PlayerContainerView {

    /**
     * Opening a native player is lasting state: if called while detached, the newest open command
     * is replayed to the view when it attaches.
     */
    override fun openNativePlayer(channel: IChannel, nativeSource: NativeSource, stats: Stats, hasMoreSources: Boolean) {
        val command = OpenNativePlayerCommand(channel, nativeSource, stats, hasMoreSources)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.openNativePlayer(channel, nativeSource, stats, hasMoreSources)
        }
        viewCommands.afterApply(command)
    }

    /**
     * Holds the channel, source and stats objects for as long as the command stays queued.
     */
    inner class OpenNativePlayerCommand(val channel: IChannel, val nativeSource: NativeSource, val stats: Stats, val hasMoreSources: Boolean) : ViewCommand<PlayerContainerView>("openNativePlayer", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
            view.openNativePlayer(channel, nativeSource, stats, hasMoreSources)
        }
    }

    /**
     * Each open method has its own command class, so add-to-end-single replaces only an earlier
     * call of the same method. An earlier web view open stays queued beside a later native open,
     * and both are replayed in queue order.
     */
    override fun openValvoroPlayer(channelID: Int, channelName: String, channelLogo: String?, config: String, hasMoreSources: Boolean) {
        val command = OpenValvoroPlayerCommand(channelID, channelName, channelLogo, config, hasMoreSources)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.openValvoroPlayer(channelID, channelName, channelLogo, config, hasMoreSources)
        }
        viewCommands.afterApply(command)
    }

    inner class OpenValvoroPlayerCommand(val channelID: Int, val channelName: String, val channelLogo: String?, val config: String, val hasMoreSources: Boolean) : ViewCommand<PlayerContainerView>("openValvoroPlayer", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
            view.openValvoroPlayer(channelID, channelName, channelLogo, config, hasMoreSources)
        }
    }

    override fun openWebViewPlayer(channelID: Int, channelName: String, url: String) {
        val command = OpenWebViewPlayerCommand(channelID, channelName, url)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.openWebViewPlayer(channelID, channelName, url)
        }
        viewCommands.afterApply(command)
    }

    inner class OpenWebViewPlayerCommand(val channelID: Int, val channelName: String, val url: String) : ViewCommand<PlayerContainerView>("openWebViewPlayer", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
            view.openWebViewPlayer(channelID, channelName, url)
        }
    }

    /**
     * Under the skip strategy, beforeApply does not queue the command, so with no view attached
     * the ad request is lost; afterApply has nothing to remove.
     */
    override fun showAd() {
        val command = ShowAdCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.showAd()
        }
        viewCommands.afterApply(command)
    }

    inner class ShowAdCommand : ViewCommand<PlayerContainerView>("showAd", SkipStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
            view.showAd()
        }
    }

    /**
     * As with showAd, a close request made while no view is attached is dropped and never
     * replayed.
     */
    override fun closePlayer() {
        val command = ClosePlayerCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.closePlayer()
        }
        viewCommands.afterApply(command)
    }

    inner class ClosePlayerCommand : ViewCommand<PlayerContainerView>("closePlayer", SkipStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
            view.closePlayer()
        }
    }

    /**
     * Under one-execution, a next click made while detached is delivered once to the next view
     * that attaches, with its byUser flag, and then removed.
     */
    override fun onNextClick(byUser: Boolean) {
        val command = OnNextClickCommand(byUser)
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        for (view in views) {
            view.onNextClick(byUser)
        }
        viewCommands.afterApply(command)
    }

    inner class OnNextClickCommand(val byUser: Boolean) : ViewCommand<PlayerContainerView>("onNextClick", OneExecutionStateStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
            view.onNextClick(byUser)
        }
    }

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

    /**
     * Here progress state uses add-to-end-single, so the latest visibility flag is replayed on
     * every reattach, unlike the one-shot command in the native player view state.
     */
    inner class OnShowProgressBarCommand(val isShow: Boolean) : ViewCommand<PlayerContainerView>("onShowProgressBar", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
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

    /**
     * Errors are also lasting in this view state: the last message is queued and replayed to each
     * view that reattaches.
     */
    inner class OnShowErrorCommand(val message: String?) : ViewCommand<PlayerContainerView>("onShowError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
            view.onShowError(message)
        }
    }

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

    /**
     * This command's class differs from the message one, so a queued resource-id error does not
     * replace a queued message error, and both can be replayed.
     */
    inner class OnShowError1Command(val resId: Int) : ViewCommand<PlayerContainerView>("onShowError", AddToEndSingleStrategy::class.java) {
        override fun apply(view: PlayerContainerView) {
            view.onShowError(resId)
        }
    }
}
