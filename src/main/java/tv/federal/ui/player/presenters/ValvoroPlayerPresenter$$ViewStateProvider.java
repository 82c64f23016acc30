package tv.federal.ui.player.presenters;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

import tv.federal.ui.player.views.ValvoroPlayerView$$State;

/**
 * Moxy looks this class up by name ("<presenter class>$$ViewStateProvider") when
 * ValvoroPlayerPresenter is built.
 */
public class ValvoroPlayerPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<?> getViewState() {
        return new ValvoroPlayerView$$State();
    }
}
