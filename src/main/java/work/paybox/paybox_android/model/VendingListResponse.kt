/*
 * Converts a JSON object's vendings array into Vending wrappers once, at construction.
 */
package work.paybox.paybox_android.model

import com.google.gson.JsonObject

data class VendingListResponse(val obj: JsonObject) {
    /**
     * A missing or JSON-null vendings key gives an empty list rather than an error.
     */
    val vendings: List<Vending> = if (obj.has("vendings")) {
        if (!obj["vendings"].isJsonNull) {
            (obj.getAsJsonArray("vendings") as Iterable<JsonObject>)
                .map { Vending(it) }
                .toList()
        } else emptyList()
    } else emptyList()

}
