/*
 * Declares the commands a presenter sends to the native player screen, and uses Moxy strategy
 * annotations to set how each one survives while no view is attached. By default a command is
 * replayed once and then dropped, while add-to-end-single commands keep only their latest call.
 */
package tv.federal.ui.player.views

import com.google.android.exoplayer2.SimpleExoPlayer
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategyType
import tv.federal.data.models.StreamQuality
import tv.federal.ui.base.views.BasePlayerView
import tv.federal.ui.player.models.ProgramModel

@StateStrategyType(OneExecutionStateStrategy::class)
interface NativePlayerView : BasePlayerView {

    fun closeChannel()

    fun setMute(isMuted: Boolean)

    fun onAttachPlayerToView(exoPlayer: SimpleExoPlayer)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun onShowQualitySettings(isShow: Boolean)

    fun showQualitySettings(currentQuality: StreamQuality)

    /**
     * Only the latest queued playback state is replayed to a reattached view.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun updateBuffering(playbackState: Int)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun showNextSourceButton(isShow: Boolean)

    fun onNextSource()

    fun setShowNextSourceTooltip(isShow: Boolean)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setProgram(programModel: ProgramModel)

    @StateStrategyType(AddToEndSingleStrategy::class)
    fun setChannelLogo(logoUrl: String?)

    fun showValvoroLogo()
}
