/*
 * Parses the categories array into Category objects, giving an empty list when the key is missing
 * or null.
 */
package work.paybox.paybox_android.model

import com.google.gson.JsonObject

data class CategoryListResponse(val obj: JsonObject) {
    val categories: List<Category> = if (obj.has("categories") && !obj["categories"].isJsonNull) (obj.getAsJsonArray("categories") as Iterable<JsonObject>).map { Category(it) }.toList() else listOf()
}
