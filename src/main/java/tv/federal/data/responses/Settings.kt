/*
 * Response settings grouping ad, statistics, rating window and subscription data. The stat and
 * ratingWindow JSON keys map to stats and rating.
 */
package tv.federal.data.responses

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
class Settings(
    val ad: Ad,
    @SerializedName("stat") val stats: Stats,
    @SerializedName("ratingWindow") val rating: Rating,
    val subscriptions: List<Subscription>
) : Parcelable
