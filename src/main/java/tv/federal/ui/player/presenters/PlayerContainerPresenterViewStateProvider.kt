package tv.federal.ui.player.presenters

import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import tv.federal.ui.player.views.`PlayerContainerView$$State`

/**
 * Moxy looks this class up by name ("<presenter class>$$ViewStateProvider") when
 * PlayerContainerPresenter is built.
 */
class `PlayerContainerPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<*> = `PlayerContainerView$$State`()
}
