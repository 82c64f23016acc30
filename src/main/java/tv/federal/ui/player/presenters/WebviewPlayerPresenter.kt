/*
 * Loads the URL into the WebView once, on the first view attach. It resumes the WebView each time
 * a view attaches and pauses it before each detach, so playback follows the fragment's visibility.
 */
package tv.federal.ui.player.presenters

import moxy.InjectViewState
import tv.federal.ui.base.presenters.BasePlayerPresenter
import tv.federal.ui.player.views.WebviewPlayerView

@InjectViewState
class WebviewPlayerPresenter(
    private val url: String,
    channelID: Int,
    channelName: String
) : BasePlayerPresenter<WebviewPlayerView>(channelID, channelName) {
    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.launchWebView(url)
    }

    override fun attachView(view: WebviewPlayerView) {
        super.attachView(view)
        viewState.resumeWebView()
    }

    override fun detachView(view: WebviewPlayerView) {
        viewState.pauseWebView()
        super.detachView(view)
    }
}
