/*
 * Wraps a JSON object, reading its unread count on each access.
 */
package work.paybox.paybox_android.model

import com.github.salomonbrys.kotson.byInt
import com.google.gson.JsonObject

data class NotificationCountResponse(
    val obj: JsonObject
) {
    val unread: Int by obj.byInt("unread")
}
