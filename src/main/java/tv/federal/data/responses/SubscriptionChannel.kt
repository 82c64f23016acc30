package tv.federal.data.responses

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

import tv.federal.data.models.ChannelListItem
import tv.federal.domain.entities.ISubscriptionChannel

/**
 * Subscription channel list item
 * @param id Channel ID
 * @param name Channel name
 * @param logo Channel logo url
 * @param logoPreview Preview logo url
 * @param sources List of channel sources
 * @param categoryID Channel category ID
 * @param sortOrder Sort order
 */
@Parcelize
class SubscriptionChannel(
    override val id: Int,
    override val name: String,
    override val logo: String,
    override val sources: List<IChannelSource>,
    override val logoPreview: String,
    override val sortOrder: Int,

    @SerializedName("category")
    override val categoryID: Int,
) : ChannelListItem, ISubscriptionChannel, Parcelable {
    /**
     * Fixed values: every subscription channel item takes one span and uses the channel item type.
     */
    override fun getSpanPosition(): Int = -1
    override fun getItemType(): ChannelListItem.Type = ChannelListItem.Type.channel
    override fun getSpanSize(): Int = 1

    // categoryID is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class match, so another IChannel implementation with the same fields is never
        // equal.
        if (javaClass != other?.javaClass) return false

        other as SubscriptionChannel

        if (id != other.id) return false
        if (name != other.name) return false
        if (logo != other.logo) return false
        // Lists compare element by element; ValvoroSource and WebviewSource do not override
        // equals, so those elements match only when they are the same instance.
        if (sources != other.sources) return false
        if (logoPreview != other.logoPreview) return false
        return sortOrder == other.sortOrder
    }

    /**
     * Hashes exactly the fields equals compares, leaving categoryID out, so equal items always
     * hash equally.
     */
    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + logo.hashCode()
        result = 31 * result + sources.hashCode()
        result = 31 * result + logoPreview.hashCode()
        result = 31 * result + sortOrder
        return result
    }
}
