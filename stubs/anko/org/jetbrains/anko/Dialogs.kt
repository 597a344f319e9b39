// Stand-in for Anko (anko-commons): alert, selector, toast and indeterminateProgressDialog on a
// Context, the members the app calls, written from its callers. Replaces org.jetbrains.anko's
// dialog helpers, which no registry serves. The dialogs are android.app ones.
package org.jetbrains.anko

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

/** Builds an alert dialog: a message, an optional title and the buttons added in alert's block. */
class AlertBuilder(context: Context, message: CharSequence, title: CharSequence?) {
    private val builder = AlertDialog.Builder(context).setMessage(message).setTitle(title)

    fun positiveButton(text: String, onClicked: (DialogInterface) -> Unit) {
        builder.setPositiveButton(text) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(text: String, onClicked: (DialogInterface) -> Unit) {
        builder.setNegativeButton(text) { dialog, _ -> onClicked(dialog) }
    }

    /** Creates the dialog and shows it. */
    fun show(): AlertDialog = builder.show()
}

fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder.() -> Unit)? = null
): AlertBuilder {
    val alert = AlertBuilder(this, message, title)
    if (init != null) alert.init()
    return alert
}

/** Shows a list dialog; a tap calls [onClick] with the index of the item in [items]. */
fun Context.selector(
    title: CharSequence?,
    items: List<CharSequence>,
    onClick: (DialogInterface, Int) -> Unit
) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setItems(items.toTypedArray()) { dialog, which -> onClick(dialog, which) }
        .show()
}

fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/** Shows a spinning progress dialog with the string [message]; the caller dismisses it. */
fun Context.indeterminateProgressDialog(message: Int): ProgressDialog {
    val dialog = ProgressDialog(this)
    dialog.isIndeterminate = true
    dialog.setMessage(getString(message))
    dialog.show()
    return dialog
}
