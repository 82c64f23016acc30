/*
 * Tells Moxy how to fill SplashActivity's presenter field: getPresenterFields returns a single
 * PresenterField, whose providePresenter asks the activity's provide() method for a new
 * SplashPresenter and whose bind casts the presenter Moxy supplies and stores it in the activity's
 * presenter field.
 */
package tv.federal.ui.splash.activities;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpPresenter;
import moxy.presenter.PresenterField;

import tv.federal.ui.splash.presenters.SplashPresenter;

public class SplashActivity$$PresentersBinder extends moxy.PresenterBinder<SplashActivity> {

    @Override
    public List<PresenterField<? super SplashActivity>> getPresenterFields() {
        List<PresenterField<? super SplashActivity>> presenters = new ArrayList<>(1);

        presenters.add(new PresenterBinder());
        return presenters;
    }

    public class PresenterBinder extends PresenterField<SplashActivity> {
        public PresenterBinder() {
            super("presenter", null, SplashPresenter.class);
        }

        @Override
        public void bind(SplashActivity target, MvpPresenter presenter) {
            target.presenter = (SplashPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(SplashActivity target) {
            // Building the presenter through the activity lets SplashPresenter receive the channel
            // id read from the launching intent.
            return target.provide();
        }
    }
}
