/*
 * Parcelable category record with an id and a display name, the source data for CategoryModelText.
 */
package tv.federal.data.responses

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CategoryResponse(val id: Int, val name: String) : Parcelable;
