package tv.federal.ui.player.presenters;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

import tv.federal.ui.player.views.NativePlayerView$$State;

/**
 * Moxy looks this class up by name ("<presenter class>$$ViewStateProvider") when
 * NativePlayerPresenter is built.
 */
public class NativePlayerPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<?> getViewState() {
        return new NativePlayerView$$State();
    }
}
