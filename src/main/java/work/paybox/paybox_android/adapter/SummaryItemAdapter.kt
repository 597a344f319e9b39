/*
 * Binds each SummaryItem's name, quantity and total to a row; setList swaps in the whole list and
 * redraws every row.
 */
package work.paybox.paybox_android.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.item_summary.view.*

import work.paybox.paybox_android.R
import work.paybox.paybox_android.model.SummaryItem

class SummaryItemAdapter : RecyclerView.Adapter<SummaryItemAdapter.ViewHolder>() {

    /**
     * Empty until setList is called, so the list shows no rows.
     */
    private var items: List<SummaryItem> = emptyList()

    fun setList(list: List<SummaryItem>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_summary, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(x: SummaryItem) {
            itemView.summaryItemName.text = x.itemName
            // %,d adds the default locale's grouping separators, so a quantity of 12345 shows as
            // "x 12,345" in English.
            itemView.summaryItemQuantity.text = "x %,d".format(x.quantity)
            // The total is formatted the same way, behind a baht sign.
            itemView.summaryItemTotal.text = "฿ %,d".format(x.total)
        }
    }
}
