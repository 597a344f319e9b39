/*
 * Shows Vending entries in a RecyclerView, each row inflated from item_vending and labelled with
 * the entry's place. Assigning a new list redraws every row, and tapping a row passes that row's
 * Vending to the callback given to the constructor.
 */
package work.paybox.paybox_android.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.jetbrains.anko.sdk25.coroutines.onClick
import work.paybox.paybox_android.R
import work.paybox.paybox_android.model.Vending

class VendingAdapter(private val openCallback: (Vending) -> Unit) : RecyclerView.Adapter<VendingAdapter.ViewHolder>() {
    var list: List<Vending> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(x: Vending, openCallback: () -> Unit) {
            itemView.findViewById<TextView>(R.id.name).text = x.place
            itemView.onClick { openCallback() }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VendingAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_vending, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val x = list[position]
        // The lambda captures this position's entry, and bind replaces the row's click listener
        // each time, so a recycled holder reports the entry it now shows.
        holder.bind(x) { openCallback(x) }
    }

    override fun getItemCount(): Int = list.size
}
