/*
 * Shows skus in a RecyclerView; swapItems reorders the backing list in place while a row is
 * dragged, and that list is what itemList reads later. The more button of each row hands its sku
 * to actionCallback.
 */
package work.paybox.paybox_android.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.Collections

import kotlinx.android.synthetic.main.item_sku_new.view.*

import org.jetbrains.anko.sdk25.coroutines.onClick

import work.paybox.paybox_android.R
import work.paybox.paybox_android.model.Sku

class SkuItemAdapter(private val actionCallback: (x: Sku) -> Unit) : RecyclerView.Adapter<SkuItemAdapter.ViewHolder>(), DragManagerAdapter.SwapCallback {

    private var skus = arrayListOf<Sku>()

    fun setList(list: ArrayList<Sku>) {
        // The given list is stored, not copied, so drag swaps also reorder the caller's list.
        skus = list
        notifyDataSetChanged()
    }

    /**
     * The sku ids in their current display order, including any swaps made by dragging.
     */
    val itemList: ArrayList<Long>
        get() {
            val list = arrayListOf<Long>()
            for (i in skus.indices) {
                list.add(skus[i].id)
            }
            return list
        }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sku_new, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val sku = skus[position]
        // The lambda captures the sku bound at this position.
        return holder.bind(sku, { actionCallback(sku) })
    }

    override fun getItemCount() = skus.size

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(x: Sku, actionCallback: () -> Unit) {
            // Both views are set in each branch because holders are reused; only status 1 shows
            // the icon and the overlay.
            if (x.status == 1) {
                itemView.icon.visibility = View.VISIBLE
                itemView.photo_overlay.visibility = View.VISIBLE
            } else {
                itemView.icon.visibility = View.INVISIBLE
                itemView.photo_overlay.visibility = View.INVISIBLE
            }

            // An empty pictureUrl loads the bundled default drawable instead, center-cropped like
            // a real photo.
            Glide.with(itemView)
                    .load(if (x.pictureUrl.isNotEmpty()) x.pictureUrl else R.drawable.paybox_default)
                    .apply(RequestOptions.centerCropTransform()).into(itemView.photo)

            itemView.name.text = x.name

            // Setting the listener on each bind replaces the one left from the row's previous sku.
            itemView.moreBtn.onClick {
                actionCallback()
            }
        }
    }

    override fun swapItems(fromPosition: Int, toPosition: Int) {
        // Moves the item by swapping neighbours one step at a time; moving 1 to 3 in [A,B,C,D]
        // swaps 1 with 2, then 2 with 3, giving [A,C,D,B].
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition)
                Collections.swap(skus, i, i + 1)
        } else {
            for (i in fromPosition downTo toPosition + 1)
                Collections.swap(skus, i, i - 1)
        }
        // The list is already reordered when the view is told of the move, so a rebind reads the
        // new order.
        notifyItemMoved(fromPosition, toPosition)
    }
}
