package tv.federal.ui.channels.presenters;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

import tv.federal.ui.channels.views.ChannelsView$$State;

/**
 * Moxy looks this class up by name ("<presenter class>$$ViewStateProvider") when
 * ChannelsPresenter is built.
 */
public class ChannelsPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<?> getViewState() {
        return new ChannelsView$$State();
    }
}
