/*
 * Top-level response bundling the settings, the channel list and the category list, parcelable so
 * it can be passed around as a whole.
 */
package tv.federal.data.responses

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class Channels(
    val settings: Settings,
    val channels: List<Channel>,
    val categories: List<CategoryResponse>
) : Parcelable
