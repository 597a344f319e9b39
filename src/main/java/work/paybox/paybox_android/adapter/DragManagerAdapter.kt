/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper. Each move step during a drag
 * is passed to the SwapCallback with the two adapter positions. When the row is released,
 * clearView tells DragFinish that the drag ended, so the new order can be handled once rather than
 * on every step.
 */
package work.paybox.paybox_android.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

class DragManagerAdapter(swapCallBack: SwapCallback, context: Context?, callback: DragFinish) : ItemTouchHelper.Callback() {
    var itemAdapter=swapCallBack
    var mContext=context
    var dragCallback:DragFinish=callback
    override fun isItemViewSwipeEnabled(): Boolean = true

    /**
     * Returning true tells ItemTouchHelper the move was applied, so the drag continues from the
     * target position.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        itemAdapter.swapItems(viewHolder.adapterPosition,target.adapterPosition)

        return true
    }
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {

        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,0
        )
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
        dragCallback.OnDragFinish()
    }
    interface SwapCallback
    {
        fun swapItems(fromPosition: Int, toPosition: Int)
    }
    interface DragFinish
    {
        fun OnDragFinish()
    }
}
