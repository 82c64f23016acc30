/*
 * getPresenterFields returns a single entry that describes ProgramFragment's "presenter" field
 * with ProgramPresenter as its class. The nested binder calls back into the fragment to build the
 * presenter and writes it into that field.
 */
package tv.federal.ui.program.fragments;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpPresenter;
import moxy.presenter.PresenterField;

import tv.federal.ui.program.presenters.ProgramPresenter;

/**
 * Moxy creates the presenter through ProgramFragment.providePresenter and then assigns it to the
 * fragment's field.
 */
public class ProgramFragment$$PresentersBinder extends moxy.PresenterBinder<ProgramFragment> {

    @Override
    public List<PresenterField<? super ProgramFragment>> getPresenterFields() {
        List<PresenterField<? super ProgramFragment>> presenters = new ArrayList<>(1);

        presenters.add(new PresenterBinder());
        return presenters;
    }

    public class PresenterBinder extends PresenterField<ProgramFragment> {
        public PresenterBinder() {
            super("presenter", null, ProgramPresenter.class);
        }

        @Override
        public void bind(ProgramFragment target, MvpPresenter presenter) {
            // The cast fails unless the fragment built a ProgramPresenter. The field is written
            // directly, so it must not be private.
            target.presenter = (ProgramPresenter) presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(ProgramFragment target) {
            // The fragment builds the presenter from its own arguments.
            return target.providePresenter();
        }
    }
}
