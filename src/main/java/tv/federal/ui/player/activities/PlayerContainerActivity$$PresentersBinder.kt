/*
 * Connects PlayerContainerActivity to its presenter for the Moxy library: one field binder, named
 * "presenter", creates the presenter through the activity and then assigns it to the activity's
 * field.
 */
package tv.federal.ui.player.activities

import moxy.MvpPresenter
import moxy.presenter.PresenterField
import tv.federal.ui.player.presenters.PlayerContainerPresenter

class `PlayerContainerActivity$$PresentersBinder` : moxy.PresenterBinder<PlayerContainerActivity>() {
	override fun getPresenterFields(): MutableList<PresenterField<in PlayerContainerActivity>> {
		// Capacity 1 matches the single injected field.
		val result = ArrayList<PresenterField<in PlayerContainerActivity>>(1)

		result.add(PresenterBinder())

		return result
	}

	inner class PresenterBinder :
		PresenterField<PlayerContainerActivity>("presenter", null, PlayerContainerPresenter::class.java) {
		override fun bind(target: PlayerContainerActivity, presenter: MvpPresenter<*>) {
			// The cast throws if Moxy hands over a presenter of another class.
			target.presenter = presenter as PlayerContainerPresenter
		}

		override fun providePresenter(target: PlayerContainerActivity): MvpPresenter<*> {
			// Delegates to the activity, which builds the presenter from its Intent extras.
			return target.providePresenter()
		}

	}

}
