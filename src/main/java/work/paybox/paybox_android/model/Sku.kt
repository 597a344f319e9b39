/*
 * Wraps one SKU JSON object; properties read obj by key on each access, with id and price as Long,
 * status and arrange as Int.
 */
package work.paybox.paybox_android.model

import com.github.salomonbrys.kotson.byInt
import com.github.salomonbrys.kotson.byLong
import com.github.salomonbrys.kotson.byString
import com.google.gson.JsonObject

data class Sku(val obj: JsonObject) {
    val id by obj.byLong("id")
    val name by obj.byString("name")
    val pictureUrl by obj.byString("picture_url")
    val price by obj.byLong("price")
    val code by obj.byString("code")
    val status by obj.byInt("status")
    val arrange by obj.byInt("arrange")
}
