package tv.federal.data.models

/**
 * A channel category chip; two categories are the same when their ids match.
 */
open class CategoryModel(val id: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CategoryModel

        return id == other.id
    }

    override fun hashCode(): Int {
        return id
    }
}
