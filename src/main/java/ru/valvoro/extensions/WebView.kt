package ru.valvoro.extensions

import android.os.Handler
import android.os.Looper
import android.webkit.WebView

/**
 * Runs the script in the page. A WebView takes calls on the main thread only, and bridge
 * callbacks arrive on another one, so a call from elsewhere is posted there.
 */
fun WebView.executeJs(script: String) {
    if (Looper.myLooper() == Looper.getMainLooper()) evaluateJavascript(script, null)
    else Handler(Looper.getMainLooper()).post { evaluateJavascript(script, null) }
}
