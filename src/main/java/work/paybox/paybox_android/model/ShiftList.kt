package work.paybox.paybox_android.model

import com.google.gson.JsonObject

data class ShiftList(val obj: JsonObject) {
    // null when "shifts" is absent or JSON null
    val shifts: List<Shift>? = if (obj.has("shifts")) {
        // A present but non-array "shifts" makes getAsJsonArray throw.
        val shiftsElem = obj.get("shifts")
        if (!shiftsElem.isJsonNull)
            (obj.getAsJsonArray("shifts") as Iterable<JsonObject>).map { Shift(it) }.toList()
        else null
    } else null
}
