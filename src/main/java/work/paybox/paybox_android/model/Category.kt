/*
 * Wraps a category JSON object: the scalar fields are kotson delegates read from obj, and items is
 * parsed into Item objects, or null when missing or JSON null.
 */
package work.paybox.paybox_android.model

import com.github.salomonbrys.kotson.byInt
import com.github.salomonbrys.kotson.byLong
import com.github.salomonbrys.kotson.byString
import com.google.gson.JsonObject

data class Category(val obj: JsonObject) {
    val id: Long by obj.byLong("id")
    val name: String by obj.byString("name")
    val pictureUrl: String by obj.byString("picture_url")
    val arrange: Int by obj.byInt("arrange")
    val status: Int by obj.byInt("status")
    val items: List<Item>? = if (obj.has("items") && !obj["items"].isJsonNull) (obj.getAsJsonArray("items") as Iterable<JsonObject>).map { Item(it) }.toList() else null
}
