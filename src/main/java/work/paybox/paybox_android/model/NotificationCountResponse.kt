package work.paybox.paybox_android.model

import com.github.salomonbrys.kotson.byInt
import com.google.gson.JsonObject

/**
 * Wraps the server's count; unread is read from obj on access.
 */
data class NotificationCountResponse constructor(
    val obj: JsonObject
) {
    private val unreadDelegate = obj.byInt("unread")

    val unread: Int by unreadDelegate
}
