/*
 * Tells Moxy that WebviewPlayerFragment has one presenter field, named "presenter". Moxy creates
 * the presenter by calling the fragment's provide(), so it gets the URL and channel data from the
 * arguments. bind then assigns the instance to the fragment with a cast.
 */
package tv.federal.ui.player.fragments

import moxy.MvpPresenter
import moxy.presenter.PresenterField
import tv.federal.ui.player.presenters.WebviewPlayerPresenter

class `WebviewPlayerFragment$$PresentersBinder` : moxy.PresenterBinder<WebviewPlayerFragment>() {

    inner class PresenterBinder : PresenterField<WebviewPlayerFragment>(
        "presenter", null,
        WebviewPlayerPresenter::class.java
    ) {
        override fun bind(fragment: WebviewPlayerFragment, presenter: MvpPresenter<*>) {
            fragment.presenter = presenter as WebviewPlayerPresenter
        }

        override fun providePresenter(fragment: WebviewPlayerFragment): MvpPresenter<*> {
            return fragment.provide()
        }
    }

    override fun getPresenterFields(): MutableList<PresenterField<in WebviewPlayerFragment>> {
        // Each call returns a new list holding one new field binder.
        return mutableListOf(PresenterBinder())
    }
}
