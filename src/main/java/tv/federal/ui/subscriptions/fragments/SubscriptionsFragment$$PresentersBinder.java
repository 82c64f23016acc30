/*
 * Tells the Moxy presenter machinery how to fill SubscriptionsFragment's presenter field.
 * getPresenterFields returns a single field descriptor. Its providePresenter builds a new
 * SubscriptionsPresenter, and its bind stores the presenter Moxy hands back into the fragment's
 * package-visible field.
 */
package tv.federal.ui.subscriptions.fragments;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpPresenter;
import moxy.presenter.PresenterField;

import tv.federal.ui.subscriptions.presenters.SubscriptionsPresenter;

public class SubscriptionsFragment$$PresentersBinder extends moxy.PresenterBinder<SubscriptionsFragment> {
    @Override
    public List<PresenterField<? super SubscriptionsFragment>> getPresenterFields() {
        List list = new ArrayList(1);
        list.add(new PresenterBinder());
        return list;
    }

    public class PresenterBinder extends PresenterField<SubscriptionsFragment> {
        public PresenterBinder() {
            super("presenter", null, SubscriptionsPresenter.class);
        }

        @Override
        public void bind(SubscriptionsFragment target, MvpPresenter presenter) {
            // The cast relies on this field's presenters coming from providePresenter, which only
            // creates SubscriptionsPresenter.
            target.presenter = (SubscriptionsPresenter)presenter;
        }

        @Override
        public MvpPresenter<?> providePresenter(SubscriptionsFragment target) {
            return new SubscriptionsPresenter();
        }
    }
}
