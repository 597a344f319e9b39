/*
 * Wraps one JSON object and exposes four of its keys as typed properties.
 */
package work.paybox.paybox_android.model

import com.github.salomonbrys.kotson.byLong
import com.github.salomonbrys.kotson.byString
import com.google.gson.JsonObject

data class SummaryItem(val obj: JsonObject) {
    /**
     * Each delegated property reads its key from obj when accessed, not when the item is built.
     */
    val skuId: Long by obj.byLong("sku_id")
    val itemName: String by obj.byString("item_name")
    val quantity: Long by obj.byLong("quantity")
    val total: Long by obj.byLong("total")
}
