/*
 * Shows a two-button dialog asking whether to go to the ad site and passes the user's choice to
 * the callback.
 */
package ru.valvoro.ctc_android_adsdk

import android.app.AlertDialog
import android.content.Context

class DefaultImplementation(private val context: Context) : ((Boolean) -> Unit) -> Unit {
    override operator fun invoke(callback: (Boolean) -> Unit) {
        // The positive button gives true and the negative gives false; cancelling the dialog calls
        // nothing.
        AlertDialog.Builder(context)
            .setTitle(R.string.go_to_ad_site)
            .setPositiveButton(R.string.ad_dialog_positive) { _, _ -> callback(true) }
            .setNegativeButton(R.string.ad_dialog_negative) { _, _ -> callback(false) }.create().show()
    }
}
