package tv.federal.ui.splash.presenters;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

import tv.federal.ui.splash.views.SplashView$$State;

/**
 * Moxy looks this class up by name ("<presenter class>$$ViewStateProvider") when
 * SplashPresenter is built.
 */
public class SplashPresenter$$ViewStateProvider extends ViewStateProvider {
    @Override
    public MvpViewState<?> getViewState() {
        return new SplashView$$State();
    }
}
