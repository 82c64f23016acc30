/*
 * getPresenterFields returns a single entry that describes MainActivity's "presenter" field with
 * MainPresenter as its class. The nested binder calls back into the activity to build the
 * presenter and writes it into that field.
 */
package tv.federal.ui.main.activities;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpPresenter;
import moxy.presenter.PresenterField;

import tv.federal.ui.main.presenters.MainPresenter;

/**
 * Moxy creates the presenter through MainActivity.providePresenter and then assigns it to the
 * activity's field.
 */
public class MainActivity$$PresentersBinder extends moxy.PresenterBinder<MainActivity> {

    @Override
    public List<PresenterField<? super MainActivity>> getPresenterFields() {
        List<PresenterField<? super MainActivity>> presenters = new ArrayList<>(1);

        presenters.add(new PresenterBinder());
        return presenters;
    }

    public class PresenterBinder extends PresenterField<MainActivity> {
        public PresenterBinder() {
            super("presenter", null, MainPresenter.class);
        }

        @Override
        public void bind(MainActivity target, MvpPresenter presenter) {
            // The cast fails unless the activity built a MainPresenter. The field is written
            // directly, so it must not be private.
            target.presenter = (MainPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(MainActivity target) {
            // The activity decides how the presenter is built, including what it passes to the
            // constructor.
            return target.providePresenter();
        }
    }
}
