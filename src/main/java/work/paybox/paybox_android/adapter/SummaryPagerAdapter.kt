/*
 * Each page's date comes from day(position), an offset from the day the adapter was made. getItem
 * and instantiateItem both record fragments in the SparseArray that getRegisteredFragment reads.
 */
package work.paybox.paybox_android.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.SparseArray
import android.view.ViewGroup

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import work.paybox.paybox_android.SummaryFragment

/**
 * One SummaryFragment per day, the last page being today. getItem keeps the fragment it made for
 * a position, so the caller and the pager get the same instance.
 */
class SummaryPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    companion object {
        val DAY_COUNT = 30
        /**
         * Position 29 of 30, the last page, which is today.
         */
        val defaultPosition = DAY_COUNT - 1
    }

    /**
     * Captured once at construction, so pages keep these dates even if the adapter outlives
     * midnight.
     */
    private val today = Calendar.getInstance()
    private val fragments = SparseArray<Fragment>()

    override fun getItem(position: Int): Fragment {
        var fragment = fragments.get(position)
        if (fragment == null) {
            fragment = SummaryFragment.newInstance(day(position))
            fragments.put(position, fragment)
        }
        return fragment
    }

    override fun getCount() = DAY_COUNT

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        // The pager may reuse a fragment restored by the FragmentManager instead of calling
        // getItem, so this records the instance actually shown.
        fragments.put(position, fragment)
        return fragment
    }

    fun getRegisteredFragment(position: Int): Fragment? = fragments.get(position)

    private fun day(position: Int): String {
        val cal = today.clone() as Calendar
        // Position 27 gives 27 - 29 = -2, two days before today; Locale.US keeps the digits
        // Western.
        cal.add(Calendar.DAY_OF_YEAR, position - defaultPosition)
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)
    }
}
