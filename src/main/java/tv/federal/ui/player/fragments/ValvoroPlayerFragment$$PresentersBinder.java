/*
 * Tells the Moxy library which presenter field ValvoroPlayerFragment has and how to fill it: one
 * entry for the field named presenter, of type ValvoroPlayerPresenter.
 */
package tv.federal.ui.player.fragments;

import java.util.ArrayList;
import java.util.List;

public class ValvoroPlayerFragment$$PresentersBinder extends moxy.PresenterBinder<tv.federal.ui.player.fragments.ValvoroPlayerFragment> {
    @Override
    public List<moxy.presenter.PresenterField<? super tv.federal.ui.player.fragments.ValvoroPlayerFragment>> getPresenterFields() {
        List<moxy.presenter.PresenterField<? super tv.federal.ui.player.fragments.ValvoroPlayerFragment>> result = new ArrayList<>(1);
        result.add(new PresenterBinder());
        return result;
    }

    public class PresenterBinder extends moxy.presenter.PresenterField<tv.federal.ui.player.fragments.ValvoroPlayerFragment> {
        public PresenterBinder() {
            super("presenter", null, tv.federal.ui.player.presenters.ValvoroPlayerPresenter.class);
        }

        @Override
        public void bind(tv.federal.ui.player.fragments.ValvoroPlayerFragment target, moxy.MvpPresenter presenter) {
            // Assigns straight to the fragment's field, so that field must stay non-private for
            // this to compile.
            target.presenter = (tv.federal.ui.player.presenters.ValvoroPlayerPresenter) presenter;
        }

        @Override
        public moxy.MvpPresenter<?> providePresenter(tv.federal.ui.player.fragments.ValvoroPlayerFragment delegated) {
            // Delegates creation to the fragment's own providePresenter so the presenter is built
            // with the channel arguments.
            return delegated.providePresenter();
        }
    }

}
