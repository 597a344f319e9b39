/*
 * Wraps a JSON object of account profile data, each property reading its snake_case key on every
 * access.
 */
package work.paybox.paybox_android.model

import com.github.salomonbrys.kotson.byLong
import com.github.salomonbrys.kotson.byString
import com.google.gson.JsonObject

data class Profile(
    val obj: JsonObject
) {
    val accountId: Long by obj.byLong("account_id")
    val fullName: String by obj.byString("full_name")
    val email: String by obj.byString("email")
    val pictureUrl: String by obj.byString("picture_url")
    /**
     * Status is read as text here, unlike Item's integer status.
     */
    val status: String by obj.byString("status")
}
