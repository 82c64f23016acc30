/*
 * Decides which of a channel's sources plays and how back presses end the player. The starting
 * index is read from preferences under KEY_SOURCE_INDEX_OF plus the channel name. On first attach
 * it is reset to 0 if it is out of range. The source's type then selects the native, Valvoro or
 * WebView player. provideNextClick cycles through the sources and saves only the choices the user
 * makes. provideBackPressClick may show one interstitial before the player closes.
 */
package tv.federal.ui.player.presenters

import moxy.InjectViewState
import tv.federal.data.responses.IChannelSource
import tv.federal.data.responses.NativeSource
import tv.federal.data.responses.Stats
import tv.federal.data.responses.ValvoroSource
import tv.federal.data.responses.WebviewSource
import tv.federal.domain.entities.IChannel
import tv.federal.domain.entities.ISubscriptionChannel
import tv.federal.ui.base.presenters.BasePresenter
import tv.federal.ui.player.views.PlayerContainerView
import tv.federal.utils.AdUtils
import tv.federal.utils.PreferenceKeys.KEY_SOURCE_INDEX_OF
import tv.federal.utils.PreferenceUtils

@InjectViewState
class PlayerContainerPresenter(
    private val channel: IChannel,
    private val stats: Stats
) : BasePresenter<PlayerContainerView>() {

    /**
     * Defaults to 0 when nothing has been saved for this channel name.
     */
    private var currentSourceIndex = PreferenceUtils.getPref()
        .getInt(KEY_SOURCE_INDEX_OF + channel.name, 0)

    /**
     * Set once an ad is shown, so the next back press closes the player directly.
     */
    private var isShowingAd = false

    fun provideBackPressClick() {
        // Subscription channels and channels without sources never show an ad on back.
        if (isShowingAd || channel is ISubscriptionChannel || channel.sources.isEmpty()) {
            viewState.closePlayer()
        } else {
            // An ad is shown only if the current source has one and AdUtils says an interstitial
            // is due.
            if (channel.sources[currentSourceIndex].hasAd() &&
                AdUtils.needShowInterstitial()
            ) {
                AdUtils.releaseAdSettings()
                isShowingAd = true
                viewState.showAd()
            } else {
                viewState.closePlayer()
            }
        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()

        // With no sources nothing opens, and back closes the player.
        if (channel.sources.isEmpty()) {
            return
        }

        // Example: a saved index of 3 on a channel that now has 2 sources is reset to 0, and 0 is
        // saved.
        if (currentSourceIndex >= channel.sources.size) {
            currentSourceIndex = 0
            PreferenceUtils.edit()
                .putInt(KEY_SOURCE_INDEX_OF + channel.name, currentSourceIndex)
                .apply()
        }

        // The last argument tells the native and Valvoro players whether more than one source
        // exists; the WebView player does not receive it.
        when (val source: IChannelSource = channel.sources[currentSourceIndex]) {
            is NativeSource -> viewState.openNativePlayer(
                channel, source, stats, channel.sources.size > 1
            )

            is ValvoroSource -> viewState.openValvoroPlayer(
                channel.id, channel.name, channel.logo, source.config, channel.sources.size > 1
            )

            is WebviewSource -> viewState.openWebViewPlayer(channel.id, channel.name, source.url)
        }
    }

    fun provideNextClick(byUser: Boolean) {
        // With 0 or 1 sources there is nothing to switch to.
        if (channel.sources.size < 2) {
            return
        }

        // Wraps around: with 3 sources, index 2 becomes 0 and index 1 becomes 2.
        currentSourceIndex = if (channel.sources.size - 1 == currentSourceIndex) {
            0
        } else {
            currentSourceIndex + 1
        }

        // Automatic switches are not saved, so the next time the channel opens it starts from the
        // last source the user picked.
        if (byUser) {
            PreferenceUtils.edit()
                .putInt(KEY_SOURCE_INDEX_OF + channel.name, currentSourceIndex)
                .apply()
        }

        when (val source: IChannelSource = channel.sources[currentSourceIndex]) {
            is NativeSource -> viewState.openNativePlayer(
                channel, source, stats, channel.sources.size > 1
            )

            is ValvoroSource -> viewState.openValvoroPlayer(
                channel.id, channel.name, channel.logo, source.config, channel.sources.size > 1
            )

            is WebviewSource -> viewState.openWebViewPlayer(channel.id, channel.name, source.url)
        }
    }
}
