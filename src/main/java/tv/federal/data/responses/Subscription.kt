/*
 * Purchasable subscription offer read from JSON, with its product_id key mapped to productID. Its
 * channel list may be null.
 */
package tv.federal.data.responses

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class Subscription(
    @SerializedName("product_id") val productID: String,
    val title: String,
    val desc: String,
    val cost: Int,
    val channels: List<SubscriptionChannel>?
) : Parcelable
