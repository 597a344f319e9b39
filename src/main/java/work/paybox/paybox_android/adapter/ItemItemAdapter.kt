/*
 * Shows a list of Item objects in a RecyclerView, one row each with photo, name and status
 * overlay, and lets rows be reordered by dragging. Assigning list rebinds every row, swapItems
 * (the DragManagerAdapter.SwapCallback hook) moves one entry, and getItemList reads the ids back
 * in the current order. Tapping a row calls openCallback and tapping moreBtn calls
 * longClickCallback, each with the bound item.
 */
package work.paybox.paybox_android.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.Collections

import kotlinx.android.synthetic.main.item_item_new.view.*

import org.jetbrains.anko.sdk25.coroutines.onClick

import work.paybox.paybox_android.R
import work.paybox.paybox_android.model.Item

class ItemItemAdapter(private val openCallback: (x: Item) -> Unit, private val longClickCallback: (x: Item) -> Unit) : RecyclerView.Adapter<ItemItemAdapter.ViewHolder>(), DragManagerAdapter.SwapCallback {

    var list = arrayListOf<Item>()
        set(value) {
            // A new list always triggers a full rebind, since no per-item change is worked out.
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_item_new, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        return holder.bind(item, { openCallback(item) }, { longClickCallback(item) })
    }

    override fun getItemCount() = list.size

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(x: Item, openCallback: () -> Unit, longClickCallback: () -> Unit) {
            // Both branches set visibility because holders are reused: status 1 shows the icon and
            // overlay, and any other value hides them while keeping their layout space.
            if (x.status == 1) {
                itemView.icon.visibility = View.VISIBLE
                itemView.photo_overlay.visibility = View.VISIBLE
            } else {
                itemView.icon.visibility = View.INVISIBLE
                itemView.photo_overlay.visibility = View.INVISIBLE
            }

            Glide.with(itemView)
                    .load(if (x.pictureUrl.isNotEmpty()) x.pictureUrl else R.drawable.paybox_default)
                    .apply(RequestOptions.centerCropTransform()).into(itemView.photo)

            itemView.name.text = x.name

            itemView.onClick {
                openCallback()
            }

            itemView.moreBtn.onClick {
                longClickCallback()
            }
        }
    }

    fun getItemList(): ArrayList<Long> {
        val list = arrayListOf<Long>()
        for (i in this.list.indices) {
            list.add(this.list[i].id)
        }
        return list
    }

    override fun swapItems(fromPosition: Int, toPosition: Int) {
        // Adjacent swaps shift the rows in between, so moving 0 to 2 on [A,B,C] gives [B,C,A], not
        // [C,B,A].
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition)
                Collections.swap(list, i, i + 1)
        } else {
            for (i in fromPosition downTo toPosition + 1)
                Collections.swap(list, i, i - 1)
        }
        notifyItemMoved(fromPosition, toPosition)
    }
}
