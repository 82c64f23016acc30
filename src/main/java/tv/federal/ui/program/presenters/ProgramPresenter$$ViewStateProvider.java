package tv.federal.ui.program.presenters;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

import tv.federal.ui.program.views.ProgramView$$State;

/**
 * Moxy looks this class up by name ("<presenter class>$$ViewStateProvider") when
 * ProgramPresenter is built.
 */
public class ProgramPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<?> getViewState() {
        return new ProgramView$$State();
    }
}
