/*
 * Shows the server's categories in a two-column grid and lets the user open, create, edit,
 * activate or deactivate, remove and reorder them. Every change goes to the server, either through
 * a GetRawData request or an Api call. reload() then fetches the list on a background thread and,
 * back on the UI thread, replaces the adapter's list. Status toggles reach reload() through
 * onDownloadComplete, removals through the confirm dialog and form edits through onActivityResult.
 * Drag reordering only posts the new order and does not reload.
 */
package work.paybox.paybox_android

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.selector
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.supportFragmentUiThread
import org.jetbrains.anko.toast

import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success

import org.json.JSONArray
import org.json.JSONObject

import work.paybox.paybox_android.adapter.CategoryItemAdapter
import work.paybox.paybox_android.adapter.DragManagerAdapter
import work.paybox.paybox_android.api.Api
import work.paybox.paybox_android.api.GetRawData
import work.paybox.paybox_android.model.Category

class ItemsFragment : Fragment(), DragManagerAdapter.DragFinish, GetRawData.OnDownloadComplete {
    /**
     * Both data and status are ignored, so the list reloads after every status request, failed
     * ones included.
     */
    override fun onDownloadComplete(data: String?, status: GetRawData.DownloadStatus?) {
        reload()
    }

    fun setStatus(category: Category) {
        var jsonBody = JSONObject()
        jsonBody.put("id", category.id)

        // A status of 0 posts to the inactive endpoint and any other status posts to the active
        // one, so each call flips the category's state.
        if (category.status == 0) {
            // Passing this fragment as the listener is what brings the finished request back to
            // onDownloadComplete and reload().
            val downloadData = GetRawData(this)
            downloadData.setHeaderAndValue(Api.xAccessToken, Api.token)
            downloadData.setJsonContent(jsonBody)
            downloadData.execute(Api.baseMobileURL + "/category/inactive")
        } else {
            val downloadData = GetRawData(this)
            downloadData.setHeaderAndValue(Api.xAccessToken, Api.token)
            downloadData.setJsonContent(jsonBody)
            downloadData.execute(Api.baseMobileURL + "/category/active")
        }
    }

    companion object {
        /**
         * These are request codes for startActivityForResult, and onActivityResult matches on
         * them.
         */
        var RESULT_CREATE = 1
            private set
        var RESULT_UPDATE = 2
            private set
    }

    /**
     * The first lambda runs when a category is tapped and opens it. The second builds the action
     * menu.
     */
    val adapter = CategoryItemAdapter({ category ->
        openCategory(category)
    }, { category ->
        var items = if (category.status == 0) {
            listOf("Edit", "Inactive", "Remove")
        } else {
            listOf("Edit", "Active", "Remove")
        }
        // The index chosen follows the position in items: 0 edits, 1 toggles the status and 2
        // removes. Only the label at index 1 depends on the status, so a status-0 category offers
        // "Inactive".
        activity!!.selector("Action", items) { _, i ->
            when (i) {
                0 -> {
                    openEditCategory(category)
                }
                1 -> {
                    setStatus(category)
                }
                2 -> {
                    removeCategory(category)
                }
            }
        }
    })


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_items, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = view.findViewById<RecyclerView>(R.id.recyclerView)
        recycler.layoutManager = GridLayoutManager(activity, 2)
        recycler.adapter = adapter
        view.findViewById<FloatingActionButton>(R.id.addCategory).onClick { openCreateCategory() }

        // Drag handling is attached only when Api.enableReorder is set. This fragment receives
        // OnDragFinish when a drag ends.
        if (Api.enableReorder) {
            val swipeHandler = DragManagerAdapter(adapter, context, this)
            ItemTouchHelper(swipeHandler).attachToRecyclerView(view.findViewById(R.id.recyclerView))
        }

        val swipeLayout = view.findViewById<SwipeRefreshLayout>(R.id.itemSwipeLayout)
        swipeLayout.setOnRefreshListener {
            reload()
        }

        (activity as MainActivity).supportActionBar?.setTitle(R.string.title_items)
        // The list loads every time the view is created, including when this screen comes back
        // from the back stack.
        reload()
    }


    /**
     * The adapter's current order is sent under the key "order". GetRawData(null) has no listener,
     * so no reload follows and the order shown on screen stays as dragged.
     */
    override fun OnDragFinish() {
        val itemList = adapter.getItemList()
        val json = JSONObject()
        json.put("order", JSONArray(itemList))
        val downloadData = GetRawData(null)
        downloadData.setHeaderAndValue(Api.xAccessToken, Api.token)
        downloadData.setJsonContent(json)
        downloadData.execute(Api.baseMobileURL + "/category/arrange")

    }

    private fun openCreateCategory() {
        startActivityForResult(activity!!.intentFor<CategoryFormActivity>(
                CategoryFormActivity.MODE to CategoryFormActivity.MODE_CREATE
        ), RESULT_CREATE)
    }

    /**
     * The category's id, name, picture URL and arrange value go to the form as extras under the
     * RESULT_UPDATE request code.
     */
    fun openEditCategory(category: Category) {
        startActivityForResult(activity!!.intentFor<CategoryFormActivity>(
                CategoryFormActivity.MODE to CategoryFormActivity.MODE_UPDATE,
                CategoryFormActivity.CATEGORY_ID to category.id,
                CategoryFormActivity.CATEGORY_NAME to category.name,
                CategoryFormActivity.CATEGORY_PICTURE_URL to category.pictureUrl,
                CategoryFormActivity.CATEGORY_ARRANGE to category.arrange
        ), RESULT_UPDATE)
    }

    private fun openCategory(category: Category) {
        // Because the transaction is added to the back stack, Back returns from the category
        // screen to this list.
        activity!!.supportFragmentManager
                .beginTransaction()
                .replace(R.id.content, CategoryFragment.newInstance(
                        category.id,
                        category.name,
                        category.status))
                .addToBackStack(null)
                .commit()
    }

    fun removeCategory(category: Category) {
        activity!!.alert("Remove \"${category.name}\" ?", "Confirm") {
            positiveButton("Remove") {
                // The delete runs off the UI thread. Its result is not checked, and reload() runs
                // on the UI thread afterwards in every case.
                this@ItemsFragment.doAsync {
                    Api.deleteCategory(category.id)
                    supportFragmentUiThread {
                        reload()
                    }
                }
            }
            negativeButton("Cancel") {

            }
        }.show()
    }

    fun reload() {
        // The dialog and status callbacks can call this after the view is destroyed (another
        // screen replaced this one); the list then still loads and the views are left alone.
        view?.findViewById<ProgressBar>(R.id.loader)?.visibility = ProgressBar.VISIBLE
        doAsync {
            val result = Api.items()
            supportFragmentUiThread {
                // The loader is hidden only while the fragment is resumed, because view!! needs
                // the view to exist.
                if (isResumed) {
                    view!!.findViewById<ProgressBar>(R.id.loader).visibility = ProgressBar.GONE
                }
                // The refresh indicator is cleared whatever the result, when the view still exists.
                view?.findViewById<SwipeRefreshLayout>(R.id.itemSwipeLayout)?.isRefreshing = false
                // On success the adapter gets a new ArrayList copy of the returned categories.
                result.success { resp ->
                    adapter.list = ArrayList(resp.categories)
                }
                // On failure the old list stays on screen and a generic toast is shown.
                result.failure { err ->
                    activity!!.toast("Server Error")
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The resultCode and data are not checked, so the list reloads even when the form was
        // cancelled.
        if (requestCode == RESULT_CREATE) {
            reload()
        } else if (requestCode == RESULT_UPDATE) {
            reload()
        }
    }
}
