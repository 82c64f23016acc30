/*
 * Declares the commands sent to the screen that hosts one of three player kinds. By default Moxy
 * keeps only the latest call of each command for a reattaching view, while next-click runs once
 * and the skip-strategy commands are never queued.
 */
package tv.federal.ui.player.views

import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.SkipStrategy
import moxy.viewstate.strategy.StateStrategyType
import tv.federal.data.responses.NativeSource
import tv.federal.data.responses.Stats
import tv.federal.domain.entities.IChannel
import tv.federal.ui.base.views.BaseView

@StateStrategyType(AddToEndSingleStrategy::class)
interface PlayerContainerView : BaseView {

    @StateStrategyType(OneExecutionStateStrategy::class)
    fun onNextClick(byUser: Boolean)

    fun openWebViewPlayer(channelID: Int, channelName: String, url: String)

    fun openValvoroPlayer(channelID: Int, channelName: String, channelLogo: String?, config: String, hasMoreSources: Boolean)

    fun openNativePlayer(channel: IChannel, nativeSource: NativeSource, stats: Stats, hasMoreSources: Boolean)

    /**
     * Dropped, not queued, if no view is attached when called.
     */
    @StateStrategyType(SkipStrategy::class)
    fun showAd()

    @StateStrategyType(SkipStrategy::class)
    fun closePlayer()
}
