/*
 * Tells Moxy this fragment has one presenter field, named "presenter" with no tag. Moxy creates
 * the presenter through the fragment's provide(), so it is built from the fragment's arguments,
 * and then assigns it to the fragment's lateinit field.
 */
package tv.federal.ui.player.fragments

import moxy.MvpPresenter
import moxy.presenter.PresenterField

import tv.federal.ui.player.presenters.NativePlayerPresenter

open class `NativePlayerFragment$$PresentersBinder` : moxy.PresenterBinder<NativePlayerFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in NativePlayerFragment>> {
        val presenters = ArrayList<PresenterField<in NativePlayerFragment>>(1)
        presenters.add(PresenterBinder())
        return presenters
    }

    open inner class PresenterBinder : moxy.presenter.PresenterField<NativePlayerFragment>("presenter", null, NativePlayerPresenter::class.java) {
        override fun bind(target: NativePlayerFragment, presenter: MvpPresenter<*>) {
            // The cast fails if Moxy passes any other presenter type.
            target.presenter = presenter as NativePlayerPresenter
        }

        override fun providePresenter(target: NativePlayerFragment): MvpPresenter<*>? {
            return target.provide()
        }
    }
}
