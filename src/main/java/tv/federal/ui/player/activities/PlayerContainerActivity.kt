/*
 * Runs one channel's playback, showing one player fragment at a time in fl_player_container.
 * startPlayer puts the channel and stats into the Intent, and providePresenter reads them back to
 * build PlayerContainerPresenter. The presenter then drives the screen through the open*
 * callbacks, each of which replaces the current fragment. Back presses go to the presenter, which
 * may call showAd or closePlayer. showAd removes the player and shows the interstitial loaded in
 * onCreate, and the activity finishes once that ad closes.
 */
package tv.federal.ui.player.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.activity.OnBackPressedCallback
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import tv.federal.R
import tv.federal.data.responses.NativeSource
import tv.federal.data.responses.Stats
import tv.federal.domain.entities.IChannel
import tv.federal.ui.base.activities.BaseActivity
import tv.federal.ui.player.fragments.NativePlayerFragment
import tv.federal.ui.player.fragments.ValvoroPlayerFragment
import tv.federal.ui.player.fragments.WebviewPlayerFragment
import tv.federal.ui.player.presenters.PlayerContainerPresenter
import tv.federal.ui.player.views.PlayerContainerView

class PlayerContainerActivity : BaseActivity(), PlayerContainerView {
	companion object {
		/**
		 * The extra keys must match the ones providePresenter reads.
		 */
		@JvmStatic
		fun startPlayer(context: Context, channel: IChannel, stats: Stats) {
			context.startActivity(
				Intent(context, PlayerContainerActivity::class.java)
					.putExtra("key_channel", channel)
					.putExtra("key_stats", stats)
			)
		}
	}

	@InjectPresenter
	lateinit var presenter: PlayerContainerPresenter

	private lateinit var interstitialAd: InterstitialAd

	@ProvidePresenter
	fun providePresenter(): PlayerContainerPresenter {
		// Both casts throw if an extra is missing or holds another type.
		val channel = intent.getParcelableExtra<Parcelable>("key_channel") as IChannel
		val stats = intent.getParcelableExtra<Parcelable>("key_stats") as Stats
		return PlayerContainerPresenter(channel, stats)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_player)

		// Loading starts at creation so the ad may be ready when showAd runs.
		interstitialAd = InterstitialAd(this).also {
			it.adUnitId = getString(R.string.admob_interstitial_id)
			it.loadAd(AdRequest.Builder().build())
			it.adListener = object : AdListener() {
				override fun onAdClosed() {
					// Closing the ad ends the player screen.
					finish()
				}
			}
		}

		// Back never finishes directly; the presenter chooses between the ad, closing, or another
		// source.
		onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
			override fun handleOnBackPressed() {
				presenter.provideBackPressClick()
			}
		})
	}

	override fun onResume() {
		super.onResume()
		// Reapplied on each resume so that full screen returns after the activity comes back to
		// the front.
		window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	}

	override fun showAd() {
		// Each fragment is removed in its own asynchronous commit, so playback stops before the ad
		// appears.
		supportFragmentManager.fragments.forEach { fragment ->
			supportFragmentManager.beginTransaction()
				.remove(fragment)
				.commit()
		}

		// Without a loaded ad the screen closes at once instead of waiting.
		if (interstitialAd.isLoaded) {
			interstitialAd.show()
		} else {
			finish()
		}
	}

	override fun closePlayer() {
		finish()
	}

	override fun onNextClick(byUser: Boolean) {
		presenter.provideNextClick(byUser)
	}

	override fun openNativePlayer(
		channel: IChannel,
		nativeSource: NativeSource,
		stats: Stats,
		hasMoreSources: Boolean
	) {
		// replace swaps out whichever player is in the container, and the tag lets it be found
		// again.
		supportFragmentManager.beginTransaction()
			.replace(
				R.id.fl_player_container,
				NativePlayerFragment.newInstance(channel, nativeSource, stats, hasMoreSources),
				NativePlayerFragment.TAG
			)
			.commit()
	}

	override fun openValvoroPlayer(
		channelID: Int,
		channelName: String,
		channelLogo: String?,
		config: String,
		hasMoreSources: Boolean
	) {
		supportFragmentManager.beginTransaction()
			.replace(
				R.id.fl_player_container,
				ValvoroPlayerFragment.newInstance(
					channelID,
					channelName,
					channelLogo,
					config,
					hasMoreSources
				),
				ValvoroPlayerFragment.TAG
			)
			.commit()
	}

	/**
	 * Unlike the other players, this one gets no hasMoreSources flag.
	 */
	override fun openWebViewPlayer(channelID: Int, channelName: String, url: String) {
		supportFragmentManager.beginTransaction()
			.replace(
				R.id.fl_player_container,
				WebviewPlayerFragment.newInstance(channelID, channelName, url),
				WebviewPlayerFragment.TAG
			)
			.commit()
	}
}
