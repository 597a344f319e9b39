/*
 * Reads the new category's id from the JSON reply to createCategory.
 */
package work.paybox.paybox_android.model

import com.github.salomonbrys.kotson.byLong
import com.google.gson.JsonObject

data class CategoryCreateResponse(val obj: JsonObject) {
    val id: Long by obj.byLong("id")
}
