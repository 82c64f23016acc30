/*
 * Describes a channel that can be shown as a list item and passed as a Parcelable, for example as
 * an Intent extra.
 */
package tv.federal.domain.entities

import android.os.Parcelable

import tv.federal.data.models.ChannelListItem
import tv.federal.data.responses.IChannelSource

interface IChannel : ChannelListItem, Parcelable {
    val id: Int
    val name: String
    val logo: String
    val sources: List<IChannelSource>
    val categoryID: Int
}
