// Stand-in for Anko (anko-support-v4-commons and anko-support-v4): the support Fragment and
// ViewPager members the app calls, written from its callers. Replaces org.jetbrains.anko.support.v4,
// which no registry serves. The Fragment forms use the fragment's activity.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.content.DialogInterface
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.selector
import org.jetbrains.anko.toast

/**
 * Posts [f], given the fragment, to the UI thread of the fragment's activity. Nothing runs when
 * the fragment has no activity any more.
 */
fun <T : Fragment> AnkoAsyncContext<T>.supportFragmentUiThread(f: (T) -> Unit) {
    val fragment = owner
    val activity = fragment.activity ?: return
    activity.runOnUiThread { f(fragment) }
}

fun Fragment.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder.() -> Unit)? = null
): AlertBuilder = requireActivity().alert(message, title, init)

fun Fragment.selector(
    title: CharSequence?,
    items: List<CharSequence>,
    onClick: (DialogInterface, Int) -> Unit
) = requireActivity().selector(title, items, onClick)

fun Fragment.toast(message: CharSequence) = requireActivity().toast(message)

/** Starts activity T for a result, with [params] as extras. */
inline fun <reified T : Activity> Fragment.startActivityForResult(
    requestCode: Int,
    vararg params: Pair<String, Any?>
) {
    startActivityForResult(AnkoInternals.createIntent(requireActivity(), T::class.java, params), requestCode)
}

/** Adds a page-change listener whose handlers are set in [init]. */
fun ViewPager.onPageChangeListener(init: PageChangeListener.() -> Unit) {
    val listener = PageChangeListener()
    listener.init()
    addOnPageChangeListener(listener)
}

/** A ViewPager.OnPageChangeListener that calls the handler given to onPageSelected. */
class PageChangeListener : ViewPager.OnPageChangeListener {
    private var selected: ((Int) -> Unit)? = null

    fun onPageSelected(listener: (Int) -> Unit) {
        selected = listener
    }

    override fun onPageSelected(position: Int) {
        selected?.invoke(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
