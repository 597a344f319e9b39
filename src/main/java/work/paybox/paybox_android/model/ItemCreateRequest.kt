/*
 * Immutable holder of a new item's category id, name, picture URL and arrange value.
 */
package work.paybox.paybox_android.model

data class ItemCreateRequest (
    val categoryId: Long,
    val name: String,
    val pictureUrl: String,
    val arrange: Int
)
