/*
 * Immutable holder of a category's id, name, picture URL and arrange value.
 */
package work.paybox.paybox_android.model

data class CategoryUpdateRequest (
    val id: Long,
    val name: String,
    val pictureUrl: String,
    val arrange: Int
)
