/*
 * Wraps a summary JSON object: day and total are read from it on access, while items is converted
 * once at construction.
 */
package work.paybox.paybox_android.model

import com.github.salomonbrys.kotson.byLong
import com.github.salomonbrys.kotson.byString
import com.google.gson.JsonObject

data class SummaryResponse(val obj: JsonObject) {
    val day: String by obj.byString("day")
    val total: Long by obj.byLong("total")
    /**
     * Never null despite its type: a missing or JSON-null items key yields an empty list,
     * otherwise each array element becomes a SummaryItem.
     */
    val items: List<SummaryItem>? = if (obj.has("items")) {
        if (!obj["items"].isJsonNull) {
            (obj.getAsJsonArray("items") as Iterable<JsonObject>)
                .map { SummaryItem(it) }
                .toList()
        } else emptyList()
    } else emptyList()
}
