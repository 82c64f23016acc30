/*
 * Category entry labelled by text, built either from a server CategoryResponse or directly from an
 * id and a name.
 */
package tv.federal.data.models

import tv.federal.data.responses.CategoryResponse

class CategoryModelText : CategoryModel {

    val nameText: String

    constructor(categoryResponse: CategoryResponse) : super(categoryResponse.id){
        nameText = categoryResponse.name
    }

    constructor(id: Int, nameText: String) : super(id){
        this.nameText = nameText
    }

    /**
     * Comparing javaClass means a text category never equals an icon category, even with the same
     * id. The name must also match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as CategoryModelText

        if (nameText != other.nameText) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + nameText.hashCode()
        return result
    }

}
