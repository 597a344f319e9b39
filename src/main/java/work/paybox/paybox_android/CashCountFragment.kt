/*
 * Shows the cash-count layout for one vending entry: newInstance stores the entry's id in the
 * fragment arguments, and vendingId reads it back.
 */
package work.paybox.paybox_android

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.ViewGroup

import work.paybox.paybox_android.model.Vending

class CashCountFragment : Fragment() {
    companion object {
        fun newInstance(vending: Vending) = CashCountFragment().apply {
            arguments = Bundle().apply {
                putLong(ARG_VENDING_ID, vending.id)
            }
        }

        private var ARG_VENDING_ID = "vending_id"
    }

    /**
     * Resolved lazily on first access; a fragment created without newInstance has no arguments and
     * fails here.
     */
    private val vendingId by lazy { arguments!!.getLong(ARG_VENDING_ID) }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_cash_count, container, false)
}
