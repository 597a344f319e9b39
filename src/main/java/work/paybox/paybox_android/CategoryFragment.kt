/*
 * Shows one category's items in a two-column grid and lets the user open, create, edit, move,
 * toggle, remove and reorder them. The category id, name and status come from the argument bundle
 * that newInstance builds, read lazily on first use. Most changes end in reload(), which fetches
 * the category on a background thread and then replaces the adapter list on the UI thread. Status
 * toggles return through onDownloadComplete, and the form and move screens return through
 * onActivityResult. A drag reorder only posts the new order and does not reload.
 */
package work.paybox.paybox_android

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import kotlinx.android.synthetic.main.fragment_category.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.selector
import org.jetbrains.anko.support.v4.supportFragmentUiThread
import org.jetbrains.anko.support.v4.toast
import org.json.JSONArray
import org.json.JSONObject
import work.paybox.paybox_android.adapter.DragManagerAdapter
import work.paybox.paybox_android.adapter.ItemItemAdapter
import work.paybox.paybox_android.api.Api
import work.paybox.paybox_android.api.GetRawData
import work.paybox.paybox_android.model.Item

class CategoryFragment : Fragment(),
    DragManagerAdapter.DragFinish,
    GetRawData.OnDownloadComplete {

    /**
     * These delegates read the arguments on first access, so the fragment must be built through
     * newInstance, or the !! throws. A missing key yields 0, "" or 0.
     */
    private val categoryId: Long by lazy { arguments!!.getLong(ARG_CATEGORY_ID, 0L) }
    private val categoryName: String by lazy { arguments!!.getString(ARG_CATEGORY_NAME, "") }
    private val categoryStatus: Int by lazy { arguments!!.getInt(ARG_CATEGORY_STATUS, 0) }

    /**
     * setStatus registers this fragment as the GetRawData listener. The data and status passed in
     * are ignored, so the list reloads whatever they hold.
     */
    override fun onDownloadComplete(data: String?, status: GetRawData.DownloadStatus?) {
        reload()
    }

    /**
     * The adapter is a field, so one instance lives as long as the fragment. A tap opens the item;
     * a long press builds an option list whose second entry depends on status: 0 offers
     * "Inactive", any other value offers "Active".
     */
    private val adapter = ItemItemAdapter({
        // On Click
        openItem(it)
    }, {
        // On Long Click
        val optList =
            if (it.status == 0) {
                listOf("Edit", "Inactive", "Move", "Remove")
            } else {
                listOf("Edit", "Active", "Move", "Remove")
            }

        // i is the position in optList, so the option order must match these branches. For
        // example, i = 1 toggles status in either list.
        selector("Action", optList) { _, i ->
            when (i) {
                0 -> openEditItem(it)
                1 -> setStatus(it)
                2 -> moveItem(it)
                3 -> removeItem(it)
            }
        }
    })

    /**
     * The move screen is told the source is an item list with from-id -1. Its return uses
     * RESULT_UPDATE, so onActivityResult reloads.
     */
    private fun moveItem(item: Item) {
        val pairs = arrayOf(
            Pair(MovingListItemActivity.ARG_MOVING_ID, item.id),
            Pair(MovingListItemActivity.ARG_MOVING_NAME, item.name),
            Pair(MovingListItemActivity.ARG_MOVING_FROM, MovingListItemActivity.ITEM_LIST),
            Pair(MovingListItemActivity.ARG_MOVING_FROMID, -1),
            Pair(MovingListItemActivity.ARG_MOVING_FROMNAME, categoryName)
        )

        startActivityForResult(
            AnkoInternals.createIntent(activity!!, MovingListItemActivity::class.java, pairs),
            RESULT_UPDATE
        )
    }

    /**
     * Only the item id is sent. Status 0 posts to /item/inactive and any other status posts to
     * /item/active.
     */
    private fun setStatus(item: Item) {
        val jsonParam = JSONObject()
        jsonParam.put("id", item.id)

        val getRawData = GetRawData(this)
        getRawData.setHeaderAndValue(Api.xAccessToken, Api.token)
        getRawData.setJsonContent(jsonParam)

        if (item.status == 0) {
            getRawData.execute("${Api.baseMobileURL}/item/inactive")
        } else {
            getRawData.execute("${Api.baseMobileURL}/item/active")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).supportActionBar?.title = "Category : ${categoryName}"

        /**
         * RecyclerView:
         *
         * LayoutManager
         * Adapter
         * Optional-Animator
         * Optional-Divider
         * Optional-OnClick
         * Optional-OnLongClick
         */
        recyclerView.layoutManager = GridLayoutManager(activity, 2)
        recyclerView.adapter = adapter

        addItem.onClick { openCreateItem() }

        // Drag reordering is attached only when Api.enableReorder is set. DragManagerAdapter calls
        // back into OnDragFinish when a drag ends.
        if (Api.enableReorder) {
            val callback = DragManagerAdapter(adapter, context, this)
            val itemTouchHelper = ItemTouchHelper(callback)
            itemTouchHelper.attachToRecyclerView(recyclerView)
        }

        categorySwipeLayout.setOnRefreshListener { reload() }

        reload() // Reload data
    }

    /**
     * The adapter's current order is wrapped in a JSON array under "order" with the category id
     * and posted to /item/arrange. No listener is passed here, so no reload follows.
     */
    override fun OnDragFinish() {
        val itemList = adapter.getItemList()

        val jsonParam = JSONObject()
        val jsonArr = JSONArray(itemList)

        jsonParam.put("category_id", categoryId)
        jsonParam.put("order", jsonArr)

        val getRawData = GetRawData(null)
        getRawData.setHeaderAndValue(Api.xAccessToken, Api.token)
        getRawData.setJsonContent(jsonParam)
        getRawData.execute("${Api.baseMobileURL}/item/arrange")
    }

    /**
     * Opens the form in create mode for this category. Its return is handled under RESULT_CREATE.
     */
    private fun openCreateItem() {
        val pairs = arrayOf(
            Pair(ItemFormActivity.MODE, ItemFormActivity.MODE_CREATE),
            Pair(ItemFormActivity.CATEGORY_ID, categoryId)
        )

        startActivityForResult(
            AnkoInternals.createIntent(activity!!, ItemFormActivity::class.java, pairs),
            RESULT_CREATE
        )
    }

    /**
     * Update mode passes the item's current id, name, picture URL and arrange value along with the
     * category id.
     */
    private fun openEditItem(item: Item) {
        val pairs = arrayOf(
            Pair(ItemFormActivity.MODE, ItemFormActivity.MODE_UPDATE),
            Pair(ItemFormActivity.CATEGORY_ID, categoryId),
            Pair(ItemFormActivity.ITEM_ID, item.id),
            Pair(ItemFormActivity.ITEM_NAME, item.name),
            Pair(ItemFormActivity.ITEM_PICTURE_URL, item.pictureUrl),
            Pair(ItemFormActivity.ITEM_ARRANGE, item.arrange)
        )

        startActivityForResult(
            AnkoInternals.createIntent(activity!!, ItemFormActivity::class.java, pairs),
            RESULT_UPDATE
        )
    }

    /**
     * Replaces the content container with the item's detail fragment and adds it to the back
     * stack, so Back returns to this list.
     */
    private fun openItem(item: Item) {
        activity!!.supportFragmentManager.beginTransaction()
            .replace(R.id.content, ItemFragment.newInstance(item.id, item.name, item.status, categoryId))
            .addToBackStack(null)
            .commit()
    }

    private fun removeItem(item: Item) {
        // Nothing happens until Remove is confirmed. The delete call then runs off the main
        // thread, and the reload is posted back to the UI thread after it returns.
        alert("Remove \"${item.name}\" ?", "Confirm") {
            positiveButton("Remove") { // Positive Button
                this@CategoryFragment.doAsync {
                    Api.deleteItem(item.id)

                    supportFragmentUiThread {
                        this@CategoryFragment.reload()
                    }
                }
            }

            negativeButton("Cancel") {} // Negative Button
        }.show()
    }

    private fun reload() {
        // getCategory runs in the background. If the items are null the current list stays,
        // otherwise they are copied into a new ArrayList.
        doAsync {
            val category = Api.getCategory(categoryId)

            supportFragmentUiThread {
                // The refresh spinner is cleared whatever the result; a failure also shows a toast.
                categorySwipeLayout.isRefreshing = false

                category.success { c -> // Success
                    c.items?.let { adapter.list = ArrayList(it) }
                }

                category.failure { err -> // Failure
                    toast("${err}")
                }
            }
        }
    }

    /**
     * resultCode and data are ignored, so returning from any launched screen reloads, even after a
     * cancel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RESULT_CREATE) {
            reload()

        } else if (requestCode == RESULT_UPDATE) {
            reload()
        }
    }

    companion object {
        private const val ARG_CATEGORY_ID = "category_id"
        private const val ARG_CATEGORY_NAME = "category_name"
        private const val ARG_CATEGORY_STATUS = "category_status"

        /**
         * These are request codes. RESULT_CREATE comes from openCreateItem, and RESULT_UPDATE
         * comes from both the edit screen and the move screen.
         */
        val RESULT_CREATE = 1
        val RESULT_UPDATE = 2

        /**
         * The bundle keys here must match the ones the lazy properties read.
         */
        fun newInstance(categoryId: Long, categoryName: String, categoryStatus: Int): CategoryFragment {
            val fragment = CategoryFragment()
            val args = Bundle()
            args.putLong(ARG_CATEGORY_ID, categoryId)
            args.putString(ARG_CATEGORY_NAME, categoryName)
            args.putInt(ARG_CATEGORY_STATUS, categoryStatus)

            fragment.arguments = args
            return fragment
        }
    }
}
