// Stand-in for Anko (anko-commons): doAsync and activityUiThreadWithContext, the members the
// app calls, written from its callers. Replaces org.jetbrains.anko's async helpers, which no
// registry serves.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import kotlin.concurrent.thread

/** The receiver of a doAsync block: it keeps the object doAsync was called on. */
class AnkoAsyncContext<T>(val owner: T)

/**
 * Runs [task] on a new background thread. An exception thrown by the task is printed and
 * dropped, so a failed background call does not end the app.
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit) {
    val context = AnkoAsyncContext(this)
    thread(isDaemon = true) {
        try {
            context.task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

/**
 * Posts [f] to the activity's UI thread, with the activity as its Context receiver. Nothing runs
 * once the activity is finishing.
 */
fun <T : Activity> AnkoAsyncContext<T>.activityUiThreadWithContext(f: Context.() -> Unit) {
    val activity = owner
    if (activity.isFinishing) return
    activity.runOnUiThread { activity.f() }
}
