package tv.federal.ui.main.presenters;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

import tv.federal.ui.main.views.MainView$$State;

/**
 * Moxy looks this class up by name ("<presenter class>$$ViewStateProvider") when MainPresenter is
 * built.
 */
public class MainPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<?> getViewState() {
        return new MainView$$State();
    }
}
