// Stand-in for Anko (anko-sdk25-coroutines): View.onClick, the member the app calls, written from
// its callers. Replaces org.jetbrains.anko.sdk25.coroutines, which no registry serves. The app's
// handlers use nothing from a coroutine scope, so this is a plain click listener and needs no
// kotlinx-coroutines.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

/** Calls [handler] with the clicked view on each click. */
fun View.onClick(handler: (View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
