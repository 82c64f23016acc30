/*
 * Extends the player view with launching, pausing and resuming a web view; each command runs once,
 * then leaves the queue.
 */
package tv.federal.ui.player.views

import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import tv.federal.ui.base.views.BasePlayerView

@StateStrategyType(OneExecutionStateStrategy::class)
interface WebviewPlayerView : BasePlayerView {
    fun launchWebView(url: String)
    fun resumeWebView()
    fun pauseWebView()
}
