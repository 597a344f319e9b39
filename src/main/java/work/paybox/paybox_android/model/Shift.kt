/*
 * Wraps one shift JSON object; each property reads its key from obj when accessed.
 */
package work.paybox.paybox_android.model

import com.github.salomonbrys.kotson.byLong
import com.github.salomonbrys.kotson.byString
import com.google.gson.JsonObject

data class Shift(val obj: JsonObject) {
    val vendingId by obj.byLong("vending_id")
    val shiftId by obj.byLong("shift_id")
    /**
     * Timestamps stay unparsed strings here.
     */
    val openAt by obj.byString("open_at")
    val closeAt by obj.byString("close_at")
    val deposit by obj.byLong("deposit")
    val withdraw by obj.byLong("withdraw")
}
