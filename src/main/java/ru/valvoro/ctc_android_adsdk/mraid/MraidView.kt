/*
 * Hosts an MRAID creative in a WebView that prepare builds, with a small mraid script injected
 * ahead of the creative's HTML. The page calls back through a JavaScript bridge. Its close ends
 * the ad, and its open asks the settings' confirmation before starting a view intent. play only
 * suspends on a one-shot deferred that either the page's close or release completes, so play
 * returns on whichever comes first.
 */
package ru.valvoro.ctc_android_adsdk.mraid

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import kotlinx.coroutines.CompletableDeferred
import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.MraidSettings
import ru.valvoro.ctc_android_adsdk.view.AdViewListener
import ru.valvoro.extensions.executeJs
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.VastAdMeta

/**
 * An MRAID creative: its page runs in a WebView with an mraid object whose close() ends the ad
 * and whose open(url) opens the site once the viewer confirms.
 */
@SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
class MraidView(context: Context) : FrameLayout(context), AdView {

    override val multicast: MulticastDelegate<AdViewListener> = MulticastDelegate()

    /** Made in prepare, on the main thread, as a WebView must be. */
    private var webView: WebView? = null
    private val closed = CompletableDeferred<Unit>()
    /**
     * Null when the settings are not MraidSettings; open then does nothing.
     */
    private var settings: MraidSettings? = null

    init {
        setBackgroundColor(Color.BLACK)
    }

    /** [data] is the creative's HTML. */
    override fun prepare(data: Any?, adSettings: AdSettings) {
        settings = adSettings as? MraidSettings
        val webView = WebView(context).also { webView = it }
        webView.settings.javaScriptEnabled = true
        // The page reaches close and open as mraidBridge methods, and the WebView calls them off
        // the main thread.
        webView.addJavascriptInterface(this, jsNsMraid)
        webView.webViewClient = object : WebViewClient() {
            // Once the page has loaded, fireReady moves the mraid state to default and fires
            // ready, stateChange and viewableChange to the creative's listeners.
            override fun onPageFinished(view: WebView?, url: String?) = webView.executeJs("mraid.fireReady()")
        }
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The script comes first so that window.mraid exists before the creative's own scripts
        // run.
        webView.loadDataWithBaseURL("https://localhost/", "<script>$mraidJs</script>" + data, "text/html", "UTF-8", null)
    }

    override suspend fun play() = closed.await()

    /**
     * Completing closed here lets a pending play return. A deferred completes only once, so a
     * later close from the page changes nothing.
     */
    override fun release() {
        webView?.destroy()
        closed.complete(Unit)
    }

    /**
     * Always a non-exclusive VAST banner.
     */
    override suspend fun getMeta(): AdMeta = VastAdMeta(false)

    @JavascriptInterface
    fun close() {
        closed.complete(Unit)
    }

    @JavascriptInterface
    fun open(url: String) {
        // The answer arrives through the callback; a refusal, or no confirmation set, opens
        // nothing.
        settings?.adShowConfirmation?.invoke { accepted ->
            if (accepted) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // Started only when some activity can handle the URL.
                if (intent.resolveActivity(context.packageManager) != null) context.startActivity(intent)
            }
        }
    }

    private companion object {
        const val jsNsMraid = "mraidBridge"

        /** The page's mraid object: its state, listeners, and the calls handed to the bridge. */
        val mraidJs = """
            window.mraid = (function() {
              var state = 'loading', listeners = {};
              function fire(event, args) { (listeners[event] || []).forEach(function(f) { f.apply(null, args); }); }
              return {
                getVersion: function() { return '2.0'; },
                getState: function() { return state; },
                getPlacementType: function() { return 'interstitial'; },
                isViewable: function() { return state === 'default'; },
                addEventListener: function(event, f) { (listeners[event] = listeners[event] || []).push(f); },
                removeEventListener: function(event, f) { listeners[event] = (listeners[event] || []).filter(function(g) { return g !== f; }); },
                useCustomClose: function() {},
                open: function(url) { $jsNsMraid.open(url); },
                close: function() { state = 'hidden'; fire('stateChange', [state]); $jsNsMraid.close(); },
                fireReady: function() { state = 'default'; fire('ready', []); fire('stateChange', [state]); fire('viewableChange', [true]); }
              };
            })();
        """.trimIndent()
    }
}
