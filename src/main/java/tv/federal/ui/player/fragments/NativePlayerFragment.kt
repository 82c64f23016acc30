/*
 * Shows a channel's native stream in an ExoPlayer view and passes taps to NativePlayerPresenter,
 * which drives the screen back through the NativePlayerView callbacks in this class. The arguments
 * written by newInstance are read back in provide() to build the presenter, so the key strings in
 * both places must match. Requests for another source go to the hosting activity only when it
 * implements PlayerContainerView. The controller's auto-hide timeout is shared state:
 * onViewCreated sets it, and the next-source tooltip changes it.
 */
package tv.federal.ui.player.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.skydoves.balloon.ArrowConstraints
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.Balloon
import com.squareup.picasso.Picasso

import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter

import tv.federal.R
import tv.federal.data.models.StreamQuality
import tv.federal.data.responses.NativeSource
import tv.federal.data.responses.Stats
import tv.federal.domain.entities.IChannel
import tv.federal.ui.base.fragments.BaseFragment
import tv.federal.ui.player.dialogs.QualitySettingsDialog
import tv.federal.ui.player.models.ProgramModel
import tv.federal.ui.player.presenters.NativePlayerPresenter
import tv.federal.ui.player.views.NativePlayerView
import tv.federal.ui.player.views.PlayerContainerView
import tv.federal.utils.Utils

class NativePlayerFragment : BaseFragment(), View.OnClickListener, NativePlayerView,
        QualitySettingsDialog.IQualityChangeListener {
    companion object {
        const val TAG = "NativePlayerFragment"
        /**
         * A missing argument reaches the presenter as null, and a missing has-more-sources flag
         * becomes false in provide().
         */
        fun newInstance(
                channel: IChannel,
                nativeSource: NativeSource,
                stats: Stats,
                hasMoreSources: Boolean
        ): NativePlayerFragment {
            val fragment = NativePlayerFragment()
            val args = Bundle()
            args.putParcelable("key_channel", channel)
            args.putParcelable("key_source", nativeSource)
            args.putParcelable("key_stats", stats)
            args.putBoolean("key_has_more_sources", hasMoreSources)
            fragment.arguments = args
            return fragment
        }
    }

    private var playerContainerView: PlayerContainerView? = null

    private lateinit var playerView: StyledPlayerView
    private lateinit var flValvoroLogoContainer: FrameLayout
    private lateinit var tvCurrent: TextView
    private lateinit var tvNext: TextView
    private lateinit var btnVolume: ImageView
    private lateinit var pbCurrent: ProgressBar
    private lateinit var pbBuffering: ProgressBar
    private lateinit var btnNextSource : ImageView
    private lateinit var btnFavorite: ImageView

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The callback first disables itself and then calls the activity's onBackPressed. The
        // dispatcher then skips this callback and falls through to the next handler instead of
        // calling it again. The player is stopped before the screen goes away.
        val callback: OnBackPressedCallback =
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        isEnabled = false

                        presenter.stopPlayer()
                        requireActivity().onBackPressed()
                    }
                }
        // Passing the fragment as the lifecycle owner ties the callback's registration to the
        // fragment's lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)

        // If the host does not implement PlayerContainerView, the field stays null and the
        // next-source actions below do nothing.
        if (context is PlayerContainerView) {
            playerContainerView = context
        }
    }

    @InjectPresenter
    lateinit var presenter: NativePlayerPresenter

    @ProvidePresenter
    fun provide(): NativePlayerPresenter {
        return NativePlayerPresenter(
                arguments?.getParcelable("key_channel"),
                arguments?.getParcelable("key_source"),
                arguments?.getParcelable("key_stats"),
                arguments?.getBoolean("key_has_more_sources") ?: false
        )
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    /**
     * Presenter callbacks below use these lateinit views. If one runs before this method has
     * assigned them, it throws UninitializedPropertyAccessException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        playerView = view.findViewById(R.id.player)
        flValvoroLogoContainer = view.findViewById(R.id.fl_valvoro_logo_container)
        tvCurrent = view.findViewById(R.id.tv_current_program)
        tvNext = view.findViewById(R.id.tv_next_program)
        btnVolume = view.findViewById(R.id.btn_volume)
        pbCurrent = view.findViewById(R.id.program_progress)
        pbBuffering = view.findViewById(R.id.exo_buffering)
        btnNextSource = view.findViewById(R.id.btn_next_source)

        playerView.findViewById<View>(R.id.exo_play_pause).setOnClickListener(this)
        btnVolume.setOnClickListener(this)
        playerView.findViewById<View>(R.id.qualityButton).setOnClickListener(this)
        playerView.findViewById<View>(R.id.btn_zoom_up).setOnClickListener(this)
        playerView.findViewById<View>(R.id.btn_zoom_down).setOnClickListener(this)
        btnNextSource.setOnClickListener(this)
        pbBuffering.indeterminateDrawable.setColorFilter(
                Color.WHITE,
                PorterDuff.Mode.SRC_IN
        )
        // The controller is shown at once and hides after 2 seconds without input. The tooltip
        // later sets this timeout to 0 and, when it is dismissed, to 5000.
        playerView.controllerShowTimeoutMs = 2000
        playerView.showController()

        btnFavorite = view.findViewById(R.id.btn_favorite)
        btnFavorite.setOnClickListener(this)
        // A quality dialog brought back with the screen's saved state reports here again.
        (fragmentManager?.findFragmentByTag(QualitySettingsDialog.TAG) as? QualitySettingsDialog)?.setListener(this)
    }

    override fun onAttachPlayerToView(exoPlayer: SimpleExoPlayer) {
        playerView.player = exoPlayer
    }

    override fun showValvoroLogo() {
        flValvoroLogoContainer.visibility = View.VISIBLE

        // The logo hides 850 ms after the most recent call. The Handler posts to the looper of the
        // calling thread.
        Handler().postDelayed(
                { flValvoroLogoContainer.visibility = View.GONE },
                850
        )
    }

    override fun setChannelLogo(logoUrl: String?) {
        Picasso.get().load(logoUrl).into(playerView.findViewById<ImageView>(R.id.iv_logo))
    }

    override fun setProgram(programModel: ProgramModel) {
        tvCurrent.text = programModel.current
        tvNext.text = programModel.next
        // The progress bar becomes visible once the first program data arrives.
        pbCurrent.visibility = View.VISIBLE
        pbCurrent.progress = programModel.currentProgress
    }

    override fun showNextSourceButton(isShow: Boolean) {
        if(isShow) {
            btnNextSource.visibility = View.VISIBLE
        } else {
            btnNextSource.visibility = View.GONE
        }
    }

    override fun onNextSource() {
        playerContainerView?.onNextClick(false)
    }

    override fun setMute(isMuted: Boolean) {
        // Activated means sound is on, so the button's activated state is the inverse of the muted
        // flag.
        btnVolume.isActivated = !isMuted
    }

    override fun onShowQualitySettings(isShow: Boolean) {
        if (isShow) {
            playerView.findViewById<View>(R.id.qualityButton).visibility = View.VISIBLE
        } else {
            playerView.findViewById<View>(R.id.qualityButton).visibility = View.GONE
        }
    }

    override fun showQualitySettings(currentQuality: StreamQuality)
    {
        // The listener is set here for a new dialog. onViewCreated sets it again for a dialog that
        // is restored later.
        val dialog = QualitySettingsDialog.newInstance(currentQuality)
        dialog.setListener(this)
        fragmentManager?.let { dialog.show(it, QualitySettingsDialog.TAG) }
    }

    /**
     * Both axes get the same factor, so the content keeps its aspect ratio; for example, 1.2
     * enlarges it by 20% around its centre. Any exception, such as from a missing content frame,
     * is ignored and the scale stays unchanged.
     */
    override fun onSetScale(scale: Float) {
        try {
            val frameLayout = playerView.findViewById<AspectRatioFrameLayout>(R.id.exo_content_frame)
            frameLayout.scaleX = scale
            frameLayout.scaleY = scale
        } catch (ignore: Exception) {
        }
    }

    override fun updateBuffering(playbackState: Int) {
        // Only STATE_BUFFERING shows the spinner; idle, ready and ended all hide it.
        val isBuffering = playbackState == Player.STATE_BUFFERING
        pbBuffering.visibility = if (isBuffering) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.exo_play_pause -> presenter.providePlayPauseClick()
            R.id.btn_volume -> presenter.provideVolumeClick()
            R.id.qualityButton -> presenter.provideQualityClick()
            R.id.btn_zoom_up -> presenter.provideZoomUpClick()
            R.id.btn_zoom_down -> presenter.provideZoomDownClick()
            // A tap passes true to the container, while the presenter-driven onNextSource passes
            // false.
            R.id.btn_next_source -> playerContainerView?.onNextClick(true)
            R.id.btn_favorite -> presenter.provideFavoriteClick()
        }
    }

    override fun onQualityChange(quality: StreamQuality?) {
        presenter.provideQualityChanged(quality)
    }

    private var nextSourceBalloon: Balloon? = null

    override fun setShowNextSourceTooltip(isShow: Boolean) {
        if (isShow) {
            // Any earlier balloon is dismissed first, so at most one tooltip is referenced. That
            // dismissal also fires its listener and sets the timeout to 5000 before the delayed
            // post sets it to 0.
            nextSourceBalloon?.dismiss()
            nextSourceBalloon = null

            nextSourceBalloon = Balloon.Builder(requireContext())
                    .setArrowSize(24)
                    .setArrowOrientation(ArrowOrientation.BOTTOM)
                    .setMarginBottom(Utils.convertDpToPx(context, 14).toInt())
                    .setArrowConstraints(ArrowConstraints.ALIGN_ANCHOR)
                    .setArrowVisible(true)
                    .setText("Нажми, если возникли\nпроблемы с трансляцией!")
                    .setBackgroundColor(Color.WHITE)
                    .setTextColor(Color.BLACK)
                    .setDismissWhenClicked(true)
                    .setPadding(Utils.convertDpToPx(context, 2).toInt())
                    .setOnBalloonDismissListener {
                        // After the tooltip closes, the controller hides after 5 seconds instead
                        // of the original 2.
                        playerView.controllerShowTimeoutMs = 5000
                    }
                    .build()

            // The 100 ms delay comes before the balloon is anchored to the next-source button. If
            // the field is cleared within that time, show is skipped.
            Handler().postDelayed({
                // keep the controller visible while the tooltip is shown
                playerView.controllerShowTimeoutMs = 0
                nextSourceBalloon?.show(btnNextSource)
            }, 100)
        } else {
            // Dismissing here also runs the dismiss listener, which sets the controller timeout to
            // 5000.
            nextSourceBalloon?.dismiss()
            nextSourceBalloon = null
        }
    }

    override fun closeChannel() {
        // Finishes the whole hosting activity, not just this fragment.
        activity?.finish()
    }

    override fun setFavorite(isFavorite: Boolean) {
        btnFavorite.isActivated = isFavorite
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
