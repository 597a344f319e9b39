/*
 * Wraps one JSON object, reading id and place from it when accessed; VendingListResponse builds
 * these.
 */
package work.paybox.paybox_android.model

import com.github.salomonbrys.kotson.byLong
import com.github.salomonbrys.kotson.byString
import com.google.gson.JsonObject

data class Vending(val obj: JsonObject) {
    val id: Long by obj.byLong("id")
    val place: String by obj.byString("place")
}
