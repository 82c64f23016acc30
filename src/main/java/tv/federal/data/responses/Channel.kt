/*
 * Channel record decoded from JSON, with the server's category key mapped to categoryID, and
 * passed between components as a Parcelable. It also serves as a list item through IChannel.
 */
package tv.federal.data.responses

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import tv.federal.data.models.ChannelListItem
import tv.federal.domain.entities.IChannel

@Parcelize
class Channel(
    override val id: Int,
    override val name: String,
    override val logo: String,
    override val sources: List<IChannelSource>,
    @SerializedName("category") override val categoryID: Int
) : IChannel, Parcelable {

    /**
     * These three are constants without a backing field, so neither parcelling nor Gson (which
     * skips the constructor) can leave them unset.
     */
    override fun getItemType() = ChannelListItem.Type.channel

    override fun getSpanSize() = 1

    override fun getSpanPosition() = -1

    /**
     * Equality compares id, name, logo and sources but not categoryID, so the same channel listed
     * under two categories counts as equal. hashCode uses the same four fields and must stay in
     * step with this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Channel

        if (id != other.id) return false
        if (name != other.name) return false
        if (logo != other.logo) return false
        if (sources != other.sources) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + logo.hashCode()
        result = 31 * result + sources.hashCode()
        return result
    }
}
