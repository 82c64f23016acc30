package tv.federal.data.responses

import android.os.Parcelable

/**
 * One way to play a channel: native, web-view or player-component source.
 */
interface IChannelSource : Parcelable {
    fun hasAd(): Boolean
}
