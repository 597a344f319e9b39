/*
 * Immutable value holder; equality and copy come from the data class.
 */
package work.paybox.paybox_android.model

data class SkuUpdateRequest(
    val id: Long,
    val name: String,
    val pictureUrl: String,
    val price: Long,
    val code: String,
    val arrange: Int
)
