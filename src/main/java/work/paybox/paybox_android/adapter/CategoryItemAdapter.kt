/*
 * Shows categories in a RecyclerView and reorders them while a row is dragged. Setting list
 * replaces the data and redraws every row. Each bind fills a row from its Category, sends a tap on
 * the row to openCallback and a tap on the more button to longClickCallback. swapItems is called
 * during a drag; it moves one entry and reports the move, so getItemList afterwards returns ids in
 * the new order.
 */
package work.paybox.paybox_android.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.util.Collections

import org.jetbrains.anko.sdk25.coroutines.onClick

import work.paybox.paybox_android.R
import work.paybox.paybox_android.model.Category

class CategoryItemAdapter(
        private val openCallback: ((category: Category) -> Unit),
        private val longClickCallback: ((category: Category) -> Unit)
) : RecyclerView.Adapter<CategoryItemAdapter.ViewHolder>(), DragManagerAdapter.SwapCallback {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category_new, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        list[position].let {
            holder.bind(it,
                    { openCallback(it) },{ longClickCallback(it)})
        }
    }

    override fun getItemCount(): Int = list.size

    /**
     * Returns the category ids in current display order, including any swaps made by dragging.
     */
    fun getItemList(): ArrayList<Long> {
        var idList: ArrayList<Long> = ArrayList()

        for (i in 0..list.size - 1) {
            idList.add(list[i].id)
        }
        return idList
    }

    /**
     * Only assigning a new list redraws the rows; changes made to the list in place are not
     * reported by this setter.
     */
    var list: ArrayList<Category> = ArrayList()
        set(value) {
            field = value;
            notifyDataSetChanged()
        }


    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(item: Category,openCallback:() -> Unit, longClickCallback: () -> Unit) {
            itemView.findViewById<TextView>(R.id.name).text=item.name
            // Status 1 shows the icon and overlay. Any other value hides them with INVISIBLE,
            // which keeps their space in the layout.
            if (item.status==1){

                itemView.findViewById<ImageView>(R.id.icon).visibility=View.VISIBLE
                itemView.findViewById<ImageView>(R.id.photo_overlay).visibility=View.VISIBLE
            }else{

                itemView.findViewById<ImageView>(R.id.icon).visibility=View.INVISIBLE
                itemView.findViewById<ImageView>(R.id.photo_overlay).visibility=View.INVISIBLE
            }

            // Pictures are loaded from the url as given; an empty url falls back to the default image
            Glide.with(itemView.context)
                    .load(if (item.pictureUrl.length>0) item.pictureUrl else R.drawable.paybox_default)
                    .apply(RequestOptions.centerCropTransform())
                    .into(itemView.findViewById<ImageView>(R.id.photo))
            // Listeners are set again on every bind, so a recycled row always calls back with the
            // category it now shows.
            itemView.onClick {
                openCallback()
            }
            itemView.findViewById<ImageButton>(R.id.moreBtn).onClick {
                longClickCallback()
            }
        }

    }
    /**
     * Moves the item by adjacent swaps, so the items in between shift by one. For example, moving
     * from 1 to 3 swaps (1,2) and then (2,3), turning [A,B,C,D] into [A,C,D,B].
     */
    override fun swapItems(fromPosition: Int, toPosition: Int) {

        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(list, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(list, i, i - 1)
            }
        }
        // A single move notice matches the shift, so only the dragged row animates and the rest of
        // the list does not reload.
        notifyItemMoved(fromPosition, toPosition)
    }
}
