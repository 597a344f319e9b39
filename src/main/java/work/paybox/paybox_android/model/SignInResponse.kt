/*
 * Exposes sign-in reply fields as views over obj: each delegate reads its JSON key when accessed,
 * so the JSON is only checked when a property is read.
 */
package work.paybox.paybox_android.model

import com.github.salomonbrys.kotson.byBool
import com.github.salomonbrys.kotson.byInt
import com.github.salomonbrys.kotson.byString
import com.google.gson.JsonObject

data class SignInResponse(val obj: JsonObject) {
    val token by obj.byString("token")
    val accountId by obj.byInt("account_id")
    val fullName by obj.byString("full_name")
    val email by obj.byString("email")
    val isRegistered by obj.byBool("is_registered")
    val mqttKey by obj.byString("mqtt_key")
    val mqttChannel by obj.byString("mqtt_channel")
}
