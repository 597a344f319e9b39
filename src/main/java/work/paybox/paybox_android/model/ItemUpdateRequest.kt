/*
 * Immutable holder of an existing item's id, name, picture URL and arrange value.
 */
package work.paybox.paybox_android.model

data class ItemUpdateRequest (
    val id: Long,
    val name: String,
    val pictureUrl: String,
    val arrange: Int
)
