/*
 * Plays a VPAID ad in a WebView that fills this black FrameLayout, and reports its progress to
 * VAST tracking URLs. prepare() must run first: it stores the model, builds the event-to-tracking
 * map, configures the WebView and loads a generated page that pulls in the ad script. When that
 * page finishes loading, startJs() obtains the ad object, registers the JavaScript events and
 * calls initAd. The ad's events then come back through the VPaidEventListener callbacks, which
 * start the ad, hit tracking URLs and track play state. play() suspends until skip, error, user
 * close or stop calls close().
 */
package ru.valvoro.ctc_android_adsdk.view

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import org.json.JSONObject

import ru.valvoro.core.MulticastDelegate
import ru.valvoro.ctc_android_adsdk.adSettings.AdSettings
import ru.valvoro.ctc_android_adsdk.adSettings.VastSettings
import ru.valvoro.ctc_android_adsdk.network.NetworkManagerImpl
import ru.valvoro.extensions.executeJs
import ru.valvoro.interfaces.AdView
import ru.valvoro.interfaces.adstate.AdMeta
import ru.valvoro.interfaces.adstate.VastAdMeta
import ru.valvoro.models.Extension
import ru.valvoro.models.TrackingEvent
import ru.valvoro.models.VPAIDEvents
import ru.valvoro.models.VPaidModel

internal class VPaidView(context: Context) : FrameLayout(context), AdView, VPaidEventListener, CoroutineScope {

    /**
     * Set only by prepare() with a VPaidModel; until then every method that reads it, or the other
     * lateinit fields, throws UninitializedPropertyAccessException.
     */
    private lateinit var model: VPaidModel

    /**
     * Cancelled by release(), which also cancels any close() send still waiting.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + Job()
    override var multicast: MulticastDelegate<AdViewListener> = MulticastDelegate()

    private lateinit var webView: WebView
    private lateinit var eventController: VPaidEventController
    /**
     * Rendezvous channel: a send in close() waits until play() receives, so each close() releases
     * one pending play().
     */
    private var channel = Channel<Boolean>()
    private lateinit var vastEventMap: Map<String, TrackingEvent>
    // Unknown until the ad's first volume report, which therefore tracks neither mute nor unmute.
    private var lastVolume = Double.NaN
    /**
     * True after AdStarted or AdPlaying and false after AdPaused; it drives the touch-to-resume
     * and focus-loss pause logic.
     */
    private var isPlaying = false
    private var settings: VastSettings? = null
    /**
     * Set when window focus is lost during playback and applied on the next attach to a window.
     */
    private var needsToBePaused = false

    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
    private fun prepareWebView() {
        webView = WebView(context)
        eventController = VPaidEventController(webView, this@VPaidView)
        // Both objects are exposed to page scripts, so the ad's events reach eventController and
        // volume reports reach onVolumeData().
        webView.addJavascriptInterface(this@VPaidView, jsNsVpaidView)
        webView.addJavascriptInterface(eventController, jsNsVpaidEvents)
        webView.setBackgroundColor(Color.parseColor("#000000"))
        webView.clearCache(true)
        webView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        webView.isFocusable = true;
        webView.isFocusableInTouchMode = true;
        webView.isScrollContainer = false;
        webView.isVerticalScrollBarEnabled = false;
        webView.isHorizontalScrollBarEnabled = false;
        webView.setInitialScale(1);
        webView.id = View.generateViewId();
        webView.webViewClient = webViewClient
        // A touch while the ad is not playing resumes it and consumes the event.
        webView.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (!isPlaying) {
                    this@VPaidView.resume()
                    return true
                }
                return false
            }
        })

        val settings = webView.settings
        settings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            settings.mediaPlaybackRequiresUserGesture = false
            settings.setAllowUniversalAccessFromFileURLs(true)
            settings.setAllowFileAccessFromFileURLs(true)
        }
        settings.loadWithOverviewMode = true;
        settings.useWideViewPort = true;
        settings.setAppCacheEnabled(false);
        settings.cacheMode = WebSettings.LOAD_NO_CACHE;
        settings.setSupportZoom(false);
        settings.domStorageEnabled = true;
        settings.allowFileAccess = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.mediaPlaybackRequiresUserGesture = false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            settings.setSupportMultipleWindows(true);
        }
    }

    private fun startJs() {
        // The ad variable is declared before the controller registers events and before the
        // scripts below refer to it.
        webView.executeJs("var $vpaidJsVar = window.getVPAIDAd()")
        eventController.registerEvents()
        // A JavaScript string literal of the parameters as they came, quotes and spaces kept.
        val creativeData = JSONObject.quote(model.parameters.creativeData)
        webView.executeJs("var creativeData = { AdParameters: $creativeData}")
        webView.executeJs("var environmentVars = { \n" +
                "            slot: document.getElementById('vpaid-slot'),\n" +
                "            videoSlot: document.getElementById('video-slot')\n" +
                "            }")
        // initAd is issued last, after event registration, with width, height, the view mode as a
        // quoted string, bitrate, and the two objects declared just above.
        webView.executeJs("$vpaidJsVar.initAd(" +
                "${model.parameters.width}," +
                "${model.parameters.height}," +
                "\"${model.parameters.vpaidViewMode.value}\"," +
                "${model.parameters.bitrate}," +
                "creativeData," +
                "environmentVars)")
    }

    /**
     * forceHttps is false when no settings were given or they are not VastSettings.
     */
    private fun hitUrl(uri: Uri) = NetworkManagerImpl.touch(uri, settings?.forceHttps ?: false)

    private fun openLink(uri: Uri) {
        // AddClick URLs are hit before the link is opened, even when no activity can handle it.
        model.extensions.filterIsInstance<Extension.AddClick>().forEach { hitUrl(it.value) }
        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            data = uri
        }
        // Nothing is opened when no activity resolves the URI, and the ad is then neither stopped
        // nor resumed.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
            // Only the first CloseAct extension counts; the ad is stopped when its value is true.
            if (model.extensions.filterIsInstance<Extension.CloseAct>().firstOrNull()?.value
                    == true
            ) {
                this@VPaidView.stop()
            }
        }
    }

    private fun track(eventName: String) {
        // Only the event type is taken from the map, so every tracking event of that type is hit,
        // not just the one stored for the name. A name with no entry sends nothing.
        vastEventMap[eventName]?.type?.let { eventType ->
            model.trackingEvents.filter { it?.type == eventType }
                .mapNotNull { Uri.parse(it?.trackUrl) }.forEach { hitUrl(it) }
        }
    }

    // Completes the pending play() call.
    private fun close() {
        launch(Dispatchers.Default) {
            channel.send(true)
        }
    }

    private fun pause() = webView.executeJs("$vpaidJsVar.pauseAd()")

    private fun resume() = webView.executeJs("$vpaidJsVar.resumeAd()")

    private fun stop() = webView.executeJs("$vpaidJsVar.stopAd()")

    /**
     * The ad stays paused until the confirmation callback answers; with no settings or no callback
     * it stays paused.
     */
    private fun showDialog(uri: Uri) {
        pause()
        settings?.adShowConfirmation?.invoke {
            if (it) {
                openLink(uri)
            } else {
                resume()
            }
        }
    }

    /**
     * Sizes the slot to the ad's aspect ratio inside the viewport and centres it. For 640x360 the
     * height is 360*100/640 = 56.25vw and the max width 640*100/360 ≈ 177.78vw-equivalent vh, so
     * it fills the width unless that would exceed the screen height. A zero width or height yields
     * Infinity or NaN in the CSS.
     */
    private fun generateHTML(script: String) = """
        <html>
            <head>
                <script src="$script"></script>
                <meta name="viewport" content="width=device-width
                    height=device-height
                    initial-scale=1.0, 
                    maximum-scale=1.0, 
                    user-scalable=no"></meta>
                <style>
                    html {
                      position: relative;
                      display: inline-block;
                    }
                    body {
                        background: black;
                        position: relative;
                        display: block;
                        width: 100%;
                        height: 100%;
                        vertical-align: middle;
                        text-align: center;
                        margin: 0;
                    }
                    #vpaid-slot, #vpaid-slot > * {
                        width: 100vw !important;
                        height: ${model.parameters.height.toDouble() * 100 / model.parameters.width.toDouble()}vw !important; 
                        max-height: 100vh !important;
                        max-width: ${model.parameters.width.toDouble() * 100 / model.parameters.height.toDouble()}vh !important; 
                        margin: auto;
                        position: absolute;
                        top:0;bottom:0;
                        left:0;right:0;
                    }
                </style>
            </head>
            <body>
                <div id="vpaid-slot">
                     <video playsinline id="video-slot"></video>
                </div>
            </body>
        </html>
    """

    init {
        setBackgroundColor(Color.parseColor("#000000"))
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // The pause is not sent now; onAttachedToWindow() sends it.
        if (!hasWindowFocus && isPlaying) needsToBePaused = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (needsToBePaused) {
            this.pause()
            needsToBePaused = false
        }
    }

    override fun prepare(data: kotlin.Any?, adSettings: AdSettings) {
        (data as? VPaidModel)?.let {
            this.model = it
            vastEventMap = generateTrackingEventMap(it.trackingEvents)
            prepareWebView()
            // Stored after prepareWebView() but before loading, so later hitUrl() and showDialog()
            // calls see these settings.
            this.settings = adSettings as? VastSettings
            this.addView(this.webView)
            // The script URL in the page is resolved against this base URL.
            this.webView.loadDataWithBaseURL(
                "http://localhost/",
                this.generateHTML(this.model.content),
                "text/html",
                null,
                null
            )
        }
    }

    override suspend fun play() {
        // Suspends the caller until close() sends; the received value is not used.
        this.channel.receive()
    }

    override fun release() {
        webView.destroy()
        coroutineContext.cancel()
    }

    override fun onAdLoaded() {
        webView.executeJs("$vpaidJsVar.startAd()")
    }

    override fun onAdSkipped() {
        (this@VPaidView.model.extensions?.filterIsInstance<Extension.SkipAd>())?.forEach { it.value?.let { this.hitUrl(it) } }
        this.track("AdSkipped")
        this.close()
    }

    override fun onAdClickThru(url: String?, id: String?, playerHandles: Boolean) {
        if (!playerHandles) return
        when {
            // The ad may report the literal string "undefined"; that or an empty URL falls back to
            // the first video click.
            url != "undefined" && !url.isNullOrEmpty() -> {
                this.showDialog(Uri.parse(url))
            }
            model.videoClicks.isNotEmpty() -> {
                // A null clickUrl becomes an empty Uri, which still goes through the confirmation
                // dialog. With no URL and no video clicks nothing happens.
                this.showDialog(uri = model.videoClicks.first()?.clickUrl ?: Uri.parse(""))
            }
        }
    }

    override fun onAdPaused() {
        isPlaying = false
        this.track("AdPaused")
    }

    override fun onAdError() {
        // Listeners are told of the error before play() is released.
        this.multicast {
            it.onAdError(this@VPaidView)
        }
        this.close()
    }

    override fun onAdPlaying() {
        isPlaying = true
        this.track("AdPlaying")
    }

    override fun onAdUserClose() {
        this.track("AdUserClose")
        this.close()
    }

    override fun onAdStarted() {
        isPlaying = true
        // Asks the ad for its volume so lastVolume gets its first value.
        webView.executeJs("$jsNsVpaidView.onVolumeData(" + "$vpaidJsVar.getAdVolume())")
        this.track("AdStarted")
        this.track(VPAIDEvents.AD_VIDEO_START)
    }

    override fun onAdVideoFirstQuartile() {
        this.track("AdVideoFirstQuartile")
    }

    override fun onAdVideoMidPoint() {
        this.track("AdVideoMidPoint")
    }

    override fun onAdVideoThirdQuartile() {
        this.track("AdVideoThirdQuartile")
    }

    override fun onAdVideoComplete() {
        this.track("AdVideoComplete")
    }

    override fun onAdUserAcceptInvitation() {
        this.track("AdUserAcceptInvitation")
    }

    override fun onAdUserMinimize() {
        this.track("AdUserMinimize")
    }

    override fun onAdStopped() {
        this.close()
    }

    override fun onAdVolumeChange() {
        webView.executeJs("$jsNsVpaidView.onVolumeData(" + "$vpaidJsVar.getAdVolume())")
    }

    @JavascriptInterface
    fun onVolumeData(volume: Double) {
        if (lastVolume > 0.0 && volume == 0.0) this.track("AdMute")
        if (lastVolume == 0.0 && volume > 0.0) this.track(VPAIDEvents.AD_UNMUTE)
        lastVolume = volume
    }

    override fun onAdImpression() {
        (model.extensions
            .mapNotNull { (it as? Extension.CustomTracking)?.value } + model.impressions
            .mapNotNull { Uri.parse(it) }).forEach { hitUrl(it) }
    }

    /**
     * The ad counts as exclusive only if the first Exclusive extension says so; with none it is
     * false.
     */
    override suspend fun getMeta(): AdMeta? =
        VastAdMeta(model.extensions.filterIsInstance<Extension.Exclusive>()
            .firstOrNull()?.value ?: false)

    private val webViewClient = object : WebViewClient() {
        // Set for good by the first intercepted navigation, so any later page finish does not
        // rerun startJs() and re-initialise the ad.
        private var isRedirect = false

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (!isRedirect) {
                this@VPaidView.startJs()
            }
        }

        // Every navigation is intercepted and routed through the confirmation dialog instead of
        // loading in the WebView.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            this@VPaidView.showDialog(Uri.parse(url))
            isRedirect = true
            return true
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            this@VPaidView.showDialog(request.url)
            isRedirect = true
            return true
        }
    }

    /**
     * Null entries and unlisted types are skipped. A later event of the same type replaces an
     * earlier one; that is harmless because track() uses only the type. Several VAST types map to
     * VPAID names, such as creativeView to AdStarted, resume to AdPlaying and collapse to
     * AdUserMinimize.
     */
    private fun generateTrackingEventMap(listTrackingEvent: List<TrackingEvent?>): Map<String, TrackingEvent> {
        return mutableMapOf<String, TrackingEvent>().apply {
            listTrackingEvent.forEach {
                when (it?.type ?: return@forEach) {
                    TrackingEvent.EventType.creativeView -> put(VPAIDEvents.AD_STARTED, it)
                    TrackingEvent.EventType.skip -> put(VPAIDEvents.AD_SKIPPED, it)
                    TrackingEvent.EventType.start -> put(VPAIDEvents.AD_VIDEO_START, it)
                    TrackingEvent.EventType.firstQuartile -> put(VPAIDEvents.AD_VIDEO_FIRST_QUARTILE, it)
                    TrackingEvent.EventType.midpoint -> put(VPAIDEvents.AD_VIDEO_MID_POINT, it)
                    TrackingEvent.EventType.thirdQuartile -> put(VPAIDEvents.AD_VIDEO_THIRD_QUARTILE, it)
                    TrackingEvent.EventType.complete -> put(VPAIDEvents.AD_VIDEO_COMPLETE, it)
                    TrackingEvent.EventType.acceptInvitation -> put(VPAIDEvents.AD_USER_ACCEPT_INVITATION, it)
                    TrackingEvent.EventType.collapse -> put(VPAIDEvents.AD_USER_MINIMIZE, it)
                    TrackingEvent.EventType.close -> put(VPAIDEvents.AD_USER_CLOSE, it)
                    TrackingEvent.EventType.pause -> put(VPAIDEvents.AD_PAUSED, it)
                    TrackingEvent.EventType.resume -> put(VPAIDEvents.AD_PLAYING, it)
                    TrackingEvent.EventType.mute -> put(VPAIDEvents.AD_MUTE, it)
                    TrackingEvent.EventType.unmute -> put(VPAIDEvents.AD_UNMUTE, it)
                    else -> { }
                }

            }
        }.toMap()
    }
}
