/*
 * Hosts a WebView that plays a channel page from a URL, driven by WebviewPlayerPresenter.
 * newInstance packs the channel ID, name and URL into the arguments, and provide() reads them back
 * to build the presenter. The presenter then loads the page on first attach and resumes or pauses
 * the WebView as views attach and detach. The webView reference exists only between onCreateView
 * and onDestroyView, so presenter calls outside that span do nothing. Back presses step through
 * the page history first, then pause playback and hand the press to the activity.
 */
package tv.federal.ui.player.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import moxy.presenter.InjectPresenter
import moxy.presenter.ProvidePresenter
import tv.federal.R
import tv.federal.ui.base.fragments.BaseFragment
import tv.federal.ui.player.presenters.WebviewPlayerPresenter
import tv.federal.ui.player.views.WebviewPlayerView

class WebviewPlayerFragment : BaseFragment(), WebviewPlayerView {

    companion object {
        const val TAG: String = "WebviewPlayerFragment"

        fun newInstance(
            channelID: Int,
            channelName: String,
            url: String,
        ): WebviewPlayerFragment = WebviewPlayerFragment().apply {
            arguments = Bundle().apply {
                // These keys must match the ones read in provide(), or the presenter gets its
                // fallback values.
                putInt("key_channel_id", channelID)
                putString("key_channel_name", channelName)
                putString("key_url", url)
            }
        }
    }

    @InjectPresenter
    lateinit var presenter: WebviewPlayerPresenter

    private var webView: WebView? = null

    /**
     * Missing arguments give an empty URL, ID -1 and an empty name; Bundle.getInt returns 0 when
     * only the ID key is absent.
     */
    @ProvidePresenter
    fun provide() = WebviewPlayerPresenter(
        url = arguments?.getString("key_url") ?: "",
        channelID = arguments?.getInt("key_channel_id") ?: -1,
        channelName = arguments?.getString("key_channel_name") ?: ""
    )

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Tied to this fragment's lifecycle through addCallback(this, ...), so it is only
        // dispatched while the fragment is started and is removed when it is destroyed.
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val view = webView
                if (view != null && view.canGoBack()) {
                    view.goBack()
                } else {
                    // The callback disables itself first so the activity's onBackPressed does not
                    // route straight back into this handler.
                    isEnabled = false
                    pauseWebView()
                    requireActivity().onBackPressed()
                }
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_webview_player, container, false)
        webView = view.findViewById(R.id.webView)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the WebView; clearing the field turns later resume, pause or launch calls into
        // no-ops.
        webView?.destroy()
        webView = null
    }

    override fun launchWebView(url: String) {
        // setAcceptThirdPartyCookies is only available from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(webView, true)
        }

        webView?.let {
            it.webViewClient = WebViewClient()
            it.webChromeClient = WebChromeClient()
            it.settings.javaScriptEnabled = true
            it.settings.domStorageEnabled = true
            it.settings.javaScriptCanOpenWindowsAutomatically = true
            // Lets the stream start playing without a tap.
            it.settings.mediaPlaybackRequiresUserGesture = false
            it.loadUrl(url)
        }
    }

    override fun resumeWebView() {
        webView?.onResume()
    }

    override fun pauseWebView() {
        webView?.onPause()
    }

    /**
     * These view callbacks have no effect for the WebView player.
     */
    override fun onSetScale(scale: Float?) {}

    override fun setFavorite(isFavorite: Boolean) {}
}
