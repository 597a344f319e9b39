// Stand-in for Anko (anko-commons): AnkoInternals.createIntent, the member the app calls, written
// from its callers. Replaces org.jetbrains.anko.internals, which no registry serves.
package org.jetbrains.anko.internals

import android.content.Context
import android.content.Intent

object AnkoInternals {
    /**
     * An Intent for [clazz] with each pair put as an extra. The callers pass Int, Long and String
     * values; any other type is refused.
     */
    @JvmStatic
    fun createIntent(ctx: Context, clazz: Class<*>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        for ((key, value) in params) {
            when (value) {
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is String -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has an unsupported type: $value")
            }
        }
        return intent
    }
}
