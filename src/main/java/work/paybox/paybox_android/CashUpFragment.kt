/*
 * Lists vending entries in a two-column grid and opens a cash-count screen for a tapped entry.
 * onViewCreated attaches the adapter to the RecyclerView, then reload fetches the list off the
 * main thread and gives it to the adapter on the UI thread.
 */
package work.paybox.paybox_android

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.kittinunf.result.success
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.support.v4.supportFragmentUiThread

import work.paybox.paybox_android.adapter.VendingAdapter
import work.paybox.paybox_android.api.Api
import work.paybox.paybox_android.model.Vending

class CashUpFragment : Fragment() {
    val adapter = VendingAdapter(::openVending)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_cash_up, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(activity!!, 2)
            adapter = this@CashUpFragment.adapter
        }
        reload()
    }

    private fun reload() {
        doAsync {
            Api.listVending().apply {
                // The adapter list is replaced on the UI thread because it drives the
                // RecyclerView; only a successful result is applied, so on failure the previous
                // list stays.
                supportFragmentUiThread {
                    success { response -> adapter.list = response.vendings }
                }
            }
        }
    }

    private fun openVending(vending: Vending) {
        // Swaps the content container to the count screen; addToBackStack lets Back return to this
        // list.
        activity!!.supportFragmentManager.beginTransaction()
                .replace(R.id.content, CashCountFragment.newInstance(vending))
                .addToBackStack(null)
                .commit()
    }
}
