/*
 * Wraps a parsed JSON object and exposes item fields through Kotson delegates, which read the
 * matching snake_case key from the object on each access.
 */
package work.paybox.paybox_android.model

import com.github.salomonbrys.kotson.byInt
import com.github.salomonbrys.kotson.byLong
import com.github.salomonbrys.kotson.byString
import com.google.gson.JsonObject

data class Item(
    val obj: JsonObject
) {
    val id: Long by obj.byLong("id")
    val name: String by obj.byString("name")
    val status: Int by obj.byInt("status")
    val pictureUrl: String by obj.byString("picture_url")
    val arrange: Int by obj.byInt("arrange")

    // Optional fields
    val skus: List<Sku>? = if (obj.has("skus") && !obj.get("skus").isJsonNull) {
        (obj.getAsJsonArray("skus") as Iterable<JsonObject>).map {
            // Each skus element is cast to JsonObject and wrapped in its own Sku.
            Sku(it)
        }.toList()
    } else {
        // Absent or JSON-null skus yields null, not an empty list.
        null
    }
}
