/*
 * Records each player view call as a command object, sends it to every attached view and keeps it
 * in a queue so that views attaching later can catch up. Every method follows the same order.
 * First the command's strategy updates the queue. The method stops there if no view is attached.
 * Otherwise the command is applied to each view, and then the strategy cleans up.
 */
package tv.federal.ui.player.views

import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy

/**
 * Views are attached and detached through the MvpViewState base class, which owns the views set
 * and the viewCommands queue used below.
 */
class `WebviewPlayerView$$State` : MvpViewState<WebviewPlayerView>(), WebviewPlayerView {

    // region PLAYER VIEW
    override fun onSetScale(scale: Float?) {
        // The return inside apply exits onSetScale itself, so with no view attached the command is
        // only queued and afterApply is skipped.
        OnSetScaleCommand(scale).apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.onSetScale(scale) }
            viewCommands.afterApply(this)
        }
    }

    /**
     * Under AddToEndSingleStrategy a new scale replaces any queued one, so after calls with 1.0f
     * and then 1.5f a later view gets only 1.5f.
     */
    inner class OnSetScaleCommand(val scale: Float?) :
        ViewCommand<WebviewPlayerView>("onSetScale", AddToEndSingleStrategy::class.java) {
        override fun apply(view: WebviewPlayerView) {
            view.onSetScale(scale)
        }
    }

    override fun setFavorite(isFavorite: Boolean) {
        SetFavoriteCommand(isFavorite).apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.setFavorite(isFavorite) }
            viewCommands.afterApply(this)
        }
    }

    /**
     * Queued the same way as the scale command: after setFavorite(true) and then
     * setFavorite(false) with no view attached, only false is applied when a view attaches.
     */
    inner class SetFavoriteCommand(val isFavorite: Boolean) :
        ViewCommand<WebviewPlayerView>("setFavorite", AddToEndSingleStrategy::class.java) {
        override fun apply(view: WebviewPlayerView) {
            view.setFavorite(isFavorite)
        }
    }

    override fun onShowProgressBar(isShow: Boolean) {
        OnShowProgressBarCommand(isShow).apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.onShowProgressBar(isShow) }
            // For a one-execution command, afterApply drops it from the queue, so a progress state
            // already shown is not shown again to a view that attaches later.
            viewCommands.afterApply(this)
        }
    }

    inner class OnShowProgressBarCommand(val isShow: Boolean) :
        ViewCommand<WebviewPlayerView>("onShowProgressBar", OneExecutionStateStrategy::class.java) {
        override fun apply(view: WebviewPlayerView) {
            view.onShowProgressBar(isShow)
        }
    }

    override fun onShowError(message: String?) {
        OnShowErrorCommand(message).apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.onShowError(message) }
            viewCommands.afterApply(this)
        }
    }

    inner class OnShowErrorCommand(val message: String?) :
        ViewCommand<WebviewPlayerView>("onShowError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: WebviewPlayerView) {
            view.onShowError(message)
        }
    }

    override fun onShowError(resId: Int) {
        OnShowError1Command(resId).apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.onShowError(resId) }
            viewCommands.afterApply(this)
        }
    }

    /**
     * Shares the onShowError tag with the String overload; the 1 in the class name gives this
     * overload its own command type.
     */
    inner class OnShowError1Command(val resId: Int) :
        ViewCommand<WebviewPlayerView>("onShowError", OneExecutionStateStrategy::class.java) {
        override fun apply(view: WebviewPlayerView) {
            view.onShowError(resId)
        }
    }

    /**
     * The URL is held in the command, so a launch made before any view attaches is applied with
     * that URL once a view attaches, then dropped.
     */
    override fun launchWebView(url: String) {
        LaunchWebViewCommand(url).apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.launchWebView(url) }
            viewCommands.afterApply(this)
        }
    }

    inner class LaunchWebViewCommand(val url: String) :
        ViewCommand<WebviewPlayerView>("launchWebView", OneExecutionStateStrategy::class.java) {
        override fun apply(view: WebviewPlayerView) {
            view.launchWebView(url)
        }
    }

    override fun resumeWebView() {
        ResumeWebViewCommand().apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.resumeWebView() }
            viewCommands.afterApply(this)
        }
    }

    /**
     * Resume and pause carry no data and are separate one-shot commands, so with no view attached
     * both stay queued in the order they were called.
     */
    inner class ResumeWebViewCommand :
        ViewCommand<WebviewPlayerView>("resumeWebView", OneExecutionStateStrategy::class.java) {
        override fun apply(view: WebviewPlayerView) {
            view.resumeWebView()
        }
    }

    override fun pauseWebView() {
        PauseWebViewCommand().apply {
            viewCommands.beforeApply(this)
            if (hasNotView()) return
            views.forEach { it.pauseWebView() }
            viewCommands.afterApply(this)
        }
    }

    inner class PauseWebViewCommand :
        ViewCommand<WebviewPlayerView>("pauseWebView", OneExecutionStateStrategy::class.java) {
        override fun apply(view: WebviewPlayerView) {
            view.pauseWebView()
        }
    }

    // endregion

}
