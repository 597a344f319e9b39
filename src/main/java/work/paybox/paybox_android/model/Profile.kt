package work.paybox.paybox_android.model

import com.github.salomonbrys.kotson.byLong
import com.github.salomonbrys.kotson.byString
import com.google.gson.JsonObject

/**
 * Fields are read from obj through delegates, so equality compares the whole JSON object.
 */
data class Profile constructor(
    val obj: JsonObject
) {
    private val accountIdDelegate = obj.byLong("account_id")
    private val fullNameDelegate = obj.byString("full_name")
    private val emailDelegate = obj.byString("email")
    private val pictureUrlDelegate = obj.byString("picture_url")
    /**
     * status is read as text here, whereas Item reads its status as an integer.
     */
    private val statusDelegate = obj.byString("status")

    val accountId: Long by accountIdDelegate
    val fullName: String by fullNameDelegate
    val email: String by emailDelegate
    val pictureUrl: String by pictureUrlDelegate
    val status: String by statusDelegate
}
