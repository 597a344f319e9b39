/*
 * Holds SKU creation fields as stored values, unlike the JSON-backed Sku.
 */
package work.paybox.paybox_android.model

data class SkuCreateRequest(
    val itemId: Long,
    val name: String,
    val pictureUrl: String,
    val price: Long,
    val code: String,
    val arrange: Int
)
