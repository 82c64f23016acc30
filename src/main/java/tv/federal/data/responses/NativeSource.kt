/*
 * Stream source holding optional standard and high quality stream URLs and a preferred quality,
 * which may be null.
 */
package tv.federal.data.responses

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class NativeSource(
    val streamSQ: String?,
    val streamHQ: String?,
    val defaultStream: StreamType?,
    val startAsValvoro: Boolean,
    val sendStats: Boolean
) : IChannelSource, Parcelable {

    enum class StreamType {
        SQ, HQ
    }

    /**
     * Reports an ad unconditionally, whatever the stream fields hold.
     */
    override fun hasAd(): Boolean {
        return true
    }
}
