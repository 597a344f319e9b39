/*
 * Wraps a JSON object; downloadUrl reads its download_url key on each access.
 */
package work.paybox.paybox_android.model

import com.github.salomonbrys.kotson.byString
import com.google.gson.JsonObject

data class UploadResponse(val obj: JsonObject) {
    val downloadUrl: String by obj.byString("download_url")
}
