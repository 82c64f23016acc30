package tv.federal.ui.player.presenters

import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import tv.federal.ui.player.views.`WebviewPlayerView$$State`

/**
 * Moxy looks this class up by name ("<presenter class>$$ViewStateProvider") when
 * WebviewPlayerPresenter is built.
 */
class `WebviewPlayerPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<*> = `WebviewPlayerView$$State`()
}
