/*
 * Inflates the VAST overlay layout into this frame and forwards taps on its skip, close, link and
 * play controls to the action listener set through setActionListener. The player drives the rest
 * through the boolean setters, which show or hide a control and, when showing it, move keyboard
 * focus to it, so the order of those calls decides which control ends up focused. Each of the four
 * controls grows slightly while it holds focus.
 */
package ru.valvoro.ctc_android_adsdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.CallSuper

import ru.valvoro.ctc_android_adsdk.R
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewGoToContext
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlay
import ru.valvoro.ctc_android_adsdk.adSettings.VastViewOverlayListener

open class AdSDKVastViewOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), VastViewOverlay {

    /**
     * The let block returns this, so view is the overlay itself with the layout attached as its
     * children, not a separate inflated root.
     */
    private val view: View = LayoutInflater.from(context).let { layoutInflater ->
        layoutInflater.inflate(R.layout.vast_overlay_v, this, true)
        this
    }

    /**
     * Stays null until setActionListener is called; every handler uses a safe call, so taps before
     * then are ignored.
     */
    private var listener: VastViewOverlayListener? = null
    private var trackingListener: OverlayTrackingListener? = null

    init {
        findViewById<TextView>(R.id.skipAdV).setOnClickListener {
            listener?.onSkip()
        }
        findViewById<ImageView>(R.id.closeAdV).setOnClickListener {
            listener?.onClose()
        }
        findViewById<TextView>(R.id.openAdV).setOnClickListener {
            listener?.onGoto(VastViewGoToContext.Label)
        }
        findViewById<ImageView>(R.id.playButtonV).setOnClickListener {
            listener?.onPlay()
        }

        // Focus scaling is attached once here; the setters below only move focus between these
        // controls.
        setOnFocusAnimation(findViewById<TextView>(R.id.skipAdV))
        setOnFocusAnimation(findViewById<ImageView>(R.id.closeAdV))
        setOnFocusAnimation(findViewById<TextView>(R.id.openAdV))
        setOnFocusAnimation(findViewById<ImageView>(R.id.playButtonV))
    }

    override fun getView(): View {
        return view
    }

    override fun setActionListener(listener: VastViewOverlayListener?) {
        this.listener = listener
    }

    @CallSuper
    override fun isLoading(isLoading: Boolean) {
        // setVisibleOrGone hides with GONE, so a hidden control also gives up its space in the
        // layout.
        findViewById<ProgressBar>(R.id.progressBarV).setVisibleOrGone(isLoading)
    }

    @CallSuper
    override fun canGoto(canGoto: Boolean) {
        findViewById<TextView>(R.id.openAdV).setVisibleOrGone(canGoto)
        if (canGoto) {
            // The safe call allows a layout without touchArea; once wired, a tap anywhere on it
            // reports a fullscreen goto and then the tracking event.
            findViewById<View>(R.id.touchArea)?.setOnClickListener {
                listener?.onGoto(VastViewGoToContext.Fullscreen)
                trackingListener?.trackGoTo()
            }
            // Whichever of canGoto, canSkip or canClose is called last with true keeps the focus.
            findViewById<TextView>(R.id.openAdV).requestFocus()
        }
    }

    @CallSuper
    override fun canSkip(canSkip: Boolean) {
        findViewById<TextView>(R.id.skipAdV).setVisibleOrGone(canSkip)
        if (canSkip) {
            findViewById<TextView>(R.id.skipAdV).requestFocus()
        }
    }

    @CallSuper
    override fun canClose(canClose: Boolean) {
        findViewById<ImageView>(R.id.closeAdV).setVisibleOrGone(canClose)
        if (canClose) {
            findViewById<ImageView>(R.id.closeAdV).requestFocus()
        }
    }

    @CallSuper
    override fun isInteractive(isInteractive: Boolean) {
        // Only the overlay's own clickable flag changes; the child controls keep their click
        // handlers.
        this.setClickable(isInteractive)
    }

    @CallSuper
    override fun isPlaying(isPlaying: Boolean) {
        if (isPlaying) {
            // Focus is moved first, while the play button may still hold it, so it lands on close,
            // skip or the overlay rather than on a view about to be hidden.
            calculateFocus()
            findViewById<ImageView>(R.id.playButtonV).clearAnimation()
            findViewById<ImageView>(R.id.playButtonV).setVisibleOrGone(false)
        } else {
            findViewById<ImageView>(R.id.playButtonV).setVisibleOrGone(true)
            // When paused, the play button is shown and focused so a remote can resume playback
            // directly.
            findViewById<ImageView>(R.id.playButtonV).requestFocus()
        }
    }

    @CallSuper
    override fun adTitleText(titleText: String?) {
        findViewById<TextView>(R.id.adTitleV).text = titleText
    }

    @CallSuper
    override fun adLinkText(linkText: String?) {
        findViewById<TextView>(R.id.openAdV).text = linkText
    }

    @CallSuper
    override fun updateCounter(current: Double, total: Double) {
        // toInt truncates the remaining time, so total 30.0 and current 12.6 leave 17.4 and show
        // 17; the count also picks the plural form.
        val seconds = (total - current).toInt()
        findViewById<TextView?>(R.id.countdownTextV)?.text =
            resources.getQuantityString(R.plurals.seconds, seconds, seconds)
    }

    private fun setOnFocusAnimation(currentView: View) {
        currentView.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Focused views animate to 110 percent and return to normal size on losing focus.
                val scale = if (hasFocus) 1.1f else 1f
                currentView.animate().scaleX(scale).scaleY(scale).start()
            }
        })
    }

    private fun calculateFocus() {
        // Priority is close, then skip, then the overlay itself when neither is visible.
        when {
            findViewById<ImageView>(R.id.closeAdV).visibility == View.VISIBLE -> {
                findViewById<ImageView>(R.id.closeAdV).requestFocus()
            }
            findViewById<TextView>(R.id.skipAdV).visibility == View.VISIBLE -> {
                findViewById<TextView>(R.id.skipAdV).requestFocus()
            }
            else -> {
                requestFocus()
            }
        }
    }
}
