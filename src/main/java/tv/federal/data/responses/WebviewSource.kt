/*
 * Holds a page url for a channel source that reports an ad.
 */
package tv.federal.data.responses

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
class WebviewSource(val url: String) : IChannelSource, Parcelable {
	override fun hasAd(): Boolean = true
}
