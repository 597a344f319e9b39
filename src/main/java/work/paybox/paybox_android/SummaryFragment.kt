/*
 * Shows a summary fetched for the API key given at creation: a day label, a formatted total and a
 * list of items. newInstance stores the key in the arguments bundle, which api reads lazily. Once
 * the view exists, reload clears the adapter, calls Api.summary off the main thread and applies
 * the result on the UI thread only if the fragment is still resumed.
 */
package work.paybox.paybox_android

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.find
import org.jetbrains.anko.support.v4.supportFragmentUiThread
import org.jetbrains.anko.toast

import work.paybox.paybox_android.adapter.SummaryItemAdapter
import work.paybox.paybox_android.api.Api

class SummaryFragment : Fragment() {

    companion object {
        private var ARG_API = "api"

        fun newInstance(api: String): SummaryFragment {
            val fragment = SummaryFragment()
            val arguments = Bundle()
            arguments.putString(ARG_API, api)
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Read on first use; a missing key gives an empty string.
     */
    private val api by lazy { arguments!!.getString(ARG_API, "") }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_summary, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reload()
    }

    val itemAdapter = SummaryItemAdapter()

    private fun reload() {
        itemAdapter.setList(emptyList())
        doAsync {
            val result = Api.summary(api)
            supportFragmentUiThread {
                // Skips the update once the fragment is no longer resumed, so the view and
                // activity are not touched after it has left the screen.
                if (!isResumed) return@supportFragmentUiThread
                result.success {
                    view!!.find<TextView>(R.id.currentTextView).text = it.day
                    // %,d adds grouping separators, e.g. a total of 12500 shows as "฿ 12,500" in
                    // an English locale.
                    view!!.find<TextView>(R.id.priceTextView).text = "฿ %,d".format(it.total)
                    // A null item list leaves the adapter empty from the clear at the start of
                    // reload.
                    it.items?.let { items -> itemAdapter.setList(items) }
                }
                result.failure {
                    activity!!.toast("ไม่สามารถเชื่อมต่อกับ server ได้")
                }
            }
        }
    }

}
