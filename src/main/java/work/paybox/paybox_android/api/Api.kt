package work.paybox.paybox_android.api

import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.Request
import com.github.salomonbrys.kotson.jsonObject
import com.github.salomonbrys.kotson.obj
import com.google.gson.JsonObject
import com.google.gson.JsonParser

val jsonParser = JsonParser()

/**
 * Sets the request body to a JSON object built from the given key-value pairs.
 */
inline fun Request.requestJson(vararg values: Pair<String, Any?>) = body(jsonObject(*values).toString())

/**
 * Throws if the response content is not a JSON object.
 */
fun Json.toJsonObject(): JsonObject = jsonParser.parse(content).obj
