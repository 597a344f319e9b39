// Stand-in for Anko (anko-commons and anko-sdk25): View.find and ImageView.imageResource, the
// members the app calls, written from its callers. Replaces org.jetbrains.anko's view helpers,
// which no registry serves.
package org.jetbrains.anko

import android.view.View
import android.widget.ImageView

/** The view with [id] under this one. */
fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

/** Sets the image from a drawable resource; ImageView keeps no resource id, so there is no getter. */
var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource can only be set")
    set(value) = setImageResource(value)
