package work.paybox.paybox_android.model

import com.github.salomonbrys.kotson.byInt
import com.github.salomonbrys.kotson.byLong
import com.github.salomonbrys.kotson.byString
import com.google.gson.JsonObject

/**
 * Properties read from obj through delegates, so equality and hashing depend only on obj.
 */
data class Item constructor(
    val obj: JsonObject
) {
    /**
     * Delegates are private so only the typed values below are exposed.
     */
    private val idDelegate = obj.byLong("id")
    private val nameDelegate = obj.byString("name")
    private val statusDelegate = obj.byInt("status")
    private val pictureUrlDelegate = obj.byString("picture_url")

    val id: Long by idDelegate
    val name: String by nameDelegate
    val status: Int by statusDelegate
    val pictureUrl: String by pictureUrlDelegate
    val arrange: Int by obj.byInt("arrange")

    // Optional fields
    val skus: List<Sku>? = if (obj.has("skus") && !obj.get("skus").isJsonNull) {
        (obj.getAsJsonArray("skus") as Iterable<JsonObject>).map {
            Sku(it)
        }.toList()
    } else {
        null
    }
}
