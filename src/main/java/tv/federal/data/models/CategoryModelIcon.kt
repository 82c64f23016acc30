/*
 * Category entry shown with a drawable icon instead of text. Equality requires the same runtime
 * class, passing the parent's checks and the same icon resource id.
 */
package tv.federal.data.models

import androidx.annotation.DrawableRes

class CategoryModelIcon(id: Int, @DrawableRes val icon: Int) : CategoryModel(id) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as CategoryModelIcon

        if (icon != other.icon) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + icon
        return result
    }
}
