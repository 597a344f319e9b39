/*
 * Shows a dashboard with a pager of summary pages and, below it, a list of the current page's
 * items. The pager opens at the adapter's default position. Each page change shows or hides the
 * previous/next buttons at the ends and points the list at the selected page fragment's item
 * adapter. The arrow buttons move the pager one page within bounds, and that page change runs the
 * same handling.
 */
package work.paybox.paybox_android

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.onPageChangeListener

import work.paybox.paybox_android.adapter.SummaryPagerAdapter

// Summary pages are child fragments, so the pager adapter uses the child fragment manager
class DashboardFragment : Fragment() {
    /**
     * Lazy, so the adapter is built on first use in onViewCreated, when the child fragment manager
     * is in use.
     */
    private val summaryPagerAdapter by lazy {
        SummaryPagerAdapter(childFragmentManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adapter setup
        val pager = getView()!!.findViewById<ViewPager>(R.id.summaryPager).apply {
            adapter = summaryPagerAdapter
            currentItem = SummaryPagerAdapter.defaultPosition
            // The listener is added after currentItem is set, so the starting page never fires it;
            // the list's first adapter is set at the end of onViewCreated instead.
            onPageChangeListener {
                onPageSelected {
                    // With 3 pages, next shows on pages 0 and 1 and hides on page 2; prev hides
                    // only on page 0.
                    getView()!!.findViewById<ImageButton>(R.id.nextView).visibility = if (currentItem < adapter!!.count - 1) View.VISIBLE else View.INVISIBLE
                    getView()!!.findViewById<ImageButton>(R.id.prevView).visibility = if (currentItem > 0) View.VISIBLE else View.INVISIBLE

                    // Change recycler list
                    val summaryItems = getView()!!.findViewById<RecyclerView>(R.id.summaryItems)
                    // The fragment the pager attached is used here, so the list shows that
                    // fragment's own adapter.
                    summaryItems.adapter =
                        (summaryPagerAdapter.getRegisteredFragment(currentItem) as SummaryFragment).itemAdapter
                    getView()!!.findViewById<RecyclerView>(R.id.summaryItems).invalidate()
                }
            }
        }

        getView()!!.findViewById<ImageButton>(R.id.prevView).onClick {
            val pager = getView()!!.findViewById<ViewPager>(R.id.summaryPager)
            if (pager.currentItem > 0)
                pager.currentItem = pager.currentItem - 1
        }
        getView()!!.findViewById<ImageButton>(R.id.nextView).onClick {
            val pager = getView()!!.findViewById<ViewPager>(R.id.summaryPager)
            // Keeps the index in 0 until count - 1, so a tap on the last page does nothing.
            if (pager.currentItem < pager.adapter!!.count -1 )
                pager.currentItem = pager.currentItem + 1
        }


        // Recyclerview setup
        val summaryItems = getView()!!.findViewById<RecyclerView>(R.id.summaryItems)
        summaryItems.layoutManager = LinearLayoutManager(activity!!)
        summaryItems.adapter = (summaryPagerAdapter.getItem(pager.currentItem) as SummaryFragment).itemAdapter
    }
}
