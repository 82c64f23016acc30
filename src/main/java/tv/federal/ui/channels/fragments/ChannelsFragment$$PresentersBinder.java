/*
 * Tells Moxy which presenter the channels fragment holds: one field named presenter of type
 * ChannelsPresenter. The presenter is created through the fragment's providePresenter and written
 * back into that field when bound.
 */
package tv.federal.ui.channels.fragments;

import java.util.ArrayList;
import java.util.List;

import moxy.MvpPresenter;
import moxy.presenter.PresenterField;

import tv.federal.ui.channels.presenters.ChannelsPresenter;

/**
 * Binds the presenter field of {@link ChannelsFragment} and provides its presenter.
 */
public class ChannelsFragment$$PresentersBinder extends moxy.PresenterBinder<ChannelsFragment> {

  @Override
  public List<moxy.presenter.PresenterField<? super ChannelsFragment>> getPresenterFields() {
    List<moxy.presenter.PresenterField<? super ChannelsFragment>> list = new ArrayList<>(
        1);
    list.add(new PresenterBinder());
    return list;
  }

  public class PresenterBinder extends PresenterField<ChannelsFragment> {

    public PresenterBinder() {
      super(
        "presenter",
        null,
      ChannelsPresenter.class
      );
    }

    @Override
    public void bind(ChannelsFragment target, MvpPresenter presenter) {
      // This writes straight to the fragment's field, so the field has to stay accessible from
      // this package.
      target.presenter = (ChannelsPresenter) presenter;
    }

    @Override
    public MvpPresenter<?> providePresenter(ChannelsFragment target) {
      // Moxy calls this only when it needs a new presenter; the fragment builds it from its
      // arguments.
      return target.providePresenter();
    }

  }

}
