/*
 * Holds a config string for a channel source that reports no ad.
 */
package tv.federal.data.responses

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
class ValvoroSource(val config: String) : IChannelSource, Parcelable {
	override fun hasAd(): Boolean = false
}
