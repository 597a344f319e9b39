/*
 * Shows the SKUs of one item in a two-column grid and lets the user create, edit, move, toggle,
 * remove and reorder them. The item's id, name and category come from the arguments bundle built
 * by newInstance and are read lazily. reload fetches the item on a background thread, then hands
 * its skus to the adapter on the UI thread. Create, edit, move, status and remove actions all end
 * in reload: through onActivityResult, onDownloadComplete or directly after the delete. Drag
 * reordering instead posts the new order without refreshing.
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

import kotlinx.android.synthetic.main.fragment_item.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.support.v4.alert
import org.jetbrains.anko.support.v4.selector
import org.jetbrains.anko.support.v4.startActivityForResult
import org.jetbrains.anko.support.v4.supportFragmentUiThread
import org.jetbrains.anko.support.v4.toast

import org.json.JSONArray
import org.json.JSONObject

import work.paybox.paybox_android.adapter.DragManagerAdapter
import work.paybox.paybox_android.adapter.SkuItemAdapter
import work.paybox.paybox_android.api.Api
import work.paybox.paybox_android.api.GetRawData
import work.paybox.paybox_android.model.Sku

class ItemFragment : Fragment(), DragManagerAdapter.DragFinish, GetRawData.OnDownloadComplete {


    /**
     * Lazy reads need arguments to be set before first access, as newInstance does; otherwise the
     * !! throws. A missing key yields 0L.
     */
    private val itemId : Long by lazy {
        arguments!!.getLong(ARG_ITEM_ID, 0L)
    }

    private val itemName : String by lazy {
        arguments!!.getString(ARG_ITEM_NAME,"")

    }

    private val itemStatus : Int by lazy {
        arguments!!.getInt(ARG_ITEM_STATUS,0)

    }

    /**
     * The tapped SKU opens a selector whose index drives the when below, so the label order must
     * match the branches. The second label names the state it would switch to: status 0 offers
     * "Inactive", any other status offers "Active".
     */
    val adapter = SkuItemAdapter ({
        val listActionSku = if(it.status == 0)
            listOf("Edit", "Inactive","Move", "Remove")
        else
            listOf("Edit", "Active","Move", "Remove")

        selector ("Action",listActionSku, { dialogInterface, i ->
            when (i) {
                0 -> openEditSku(it)
                1 -> setStatus(it)
                2 -> moveItem(it)
                3 -> removeSku(it)
            }
        })
    })

    /**
     * Both data and status are ignored, so a failed request still triggers a refresh.
     */
    override fun onDownloadComplete(data: String?, status: GetRawData.DownloadStatus?) {
        reload()
    }

    internal fun moveItem(sku: Sku) {

        // Uses RESULT_UPDATE as the request code so that onActivityResult reloads when the move
        // screen returns.
        startActivityForResult<MovingListItemActivity>(RESULT_UPDATE
                ,MovingListItemActivity.ARG_MOVING_ID to sku.id
                ,MovingListItemActivity.ARG_MOVING_NAME to sku.name
                ,MovingListItemActivity.ARG_MOVING_FROM to MovingListItemActivity.SKU_LIST
                ,MovingListItemActivity.ARG_MOVING_FROMID to catId
                ,MovingListItemActivity.ARG_MOVING_FROMNAME to itemName)
    }

    /**
     * Read only as the source category passed to the move screen.
     */
    private val catId: Long by lazy {
        arguments!!.getLong(ARG_CAT_ID, 0L)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_item, container, false)
    }

    override  fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as MainActivity).supportActionBar?.title = "Item : $itemName"
        recyclerView.layoutManager = GridLayoutManager(activity, 2)
        recyclerView.adapter = adapter

        addSku.onClick {
            openCreateSku()

        }

        // The drag callback gets this fragment as its DragFinish listener, so OnDragFinish runs
        // after each drop.
        if (Api.enableReorder) {
            val callback = DragManagerAdapter(adapter,context,this)
            val helper = ItemTouchHelper(callback)
            helper.attachToRecyclerView(recyclerView)
        }

        // The spinner started by the swipe is cleared inside reload once the fetch returns.
        itemFragmentSwipeLayout.setOnRefreshListener {

            reload()
        }

        reload()
    }

    override fun OnDragFinish() {

        // The adapter's ids in their current order are posted; for item 5 with ids 3, 1, 2 the
        // body is {"item_id":5,"order":[3,1,2]}.
        val itemList: ArrayList<Long> = adapter.itemList
        val json = JSONObject()
        val orderArray = JSONArray(itemList)
        json.put("item_id",itemId)
        json.put("order",orderArray)

        // No listener is passed, so the grid is not reloaded after arranging.
        val request = GetRawData(null)

        request.setHeaderAndValue(Api.xAccessToken,Api.token)

        request.setJsonContent(json)
        request.execute("${Api.baseMobileURL}/sku/arrange")
    }

    private fun openCreateSku(){
        startActivityForResult<SkuFormActivity>(RESULT_CREATE
                ,SkuFormActivity.MODE to SkuFormActivity.MODE_CREATE
                ,SkuFormActivity.ITEM_ID to itemId)

    }

    internal fun openEditSku(sku: Sku){


        startActivityForResult<SkuFormActivity>(RESULT_UPDATE
                ,SkuFormActivity.MODE to SkuFormActivity.MODE_UPDATE
                ,SkuFormActivity.ITEM_ID to itemId
                ,SkuFormActivity.SKU_ID to sku.id
                ,SkuFormActivity.SKU_NAME to sku.name
                ,SkuFormActivity.SKU_PICTURE_URL to sku.pictureUrl
                ,SkuFormActivity.SKU_PRICE to sku.price
                ,SkuFormActivity.SKU_CODE to sku.code
                ,SkuFormActivity.SKU_ARRANGE to sku.arrange)
    }

    internal fun setStatus(sku: Sku)
    {
        val json = JSONObject()
        json.put("id",sku.id)

        val request: GetRawData = GetRawData(this)

        request.setHeaderAndValue(Api.xAccessToken,Api.token)

        request.setJsonContent(json)
        // Toggles the state: a SKU with status 0 is posted to /sku/inactive, any other status to
        // /sku/active, each with body {"id": sku.id}.
        if(sku.status == 0)
        {
            request.execute("${Api.baseMobileURL}/sku/inactive")
        }else{
            request.execute("${Api.baseMobileURL}/sku/active")
        }
    }
    internal fun removeSku(sku: Sku){

        alert ("Remove \"${sku.name}\" ?", "Confirm") {

            positiveButton("Remove") {
                // The delete runs off the UI thread. Its result is not inspected, and the reload
                // is posted back to the UI thread once the call returns.
                this@ItemFragment.doAsync {
                    Api.deleteSku(sku.id)

                    supportFragmentUiThread {
                        this@ItemFragment.reload()
                    }
                }
            }

            negativeButton("Cancel") {}
        }.show()
    }

    internal fun reload(){
        doAsync {
            val item = Api.getItem(itemId)

            supportFragmentUiThread {
                // The refresh spinner is cleared whatever the result; a failure also shows a toast.
                itemFragmentSwipeLayout.isRefreshing = false

                item.success {

                    // When the item has no sku list, the adapter keeps its current list. Otherwise
                    // it gets a fresh ArrayList copy.
                    it.skus?.apply {
                        adapter.setList(ArrayList(this))
                    }

                    validateStatus()
                }

                item.failure {
                    toast(it.toString())
                }
            }
        }
    }

    /**
     * resultCode and data are ignored, so a form or move screen closed without saving still causes
     * a reload.
     */
    override fun onActivityResult(requestCode:Int, resultCode:Int, data: Intent?){

        if(requestCode== RESULT_CREATE){

            reload()

        } else if(requestCode==RESULT_UPDATE){

            reload()

        }

    }

    companion object {
        val ARG_ITEM_ID = "item_id"
        val ARG_ITEM_NAME = "item_name"
        var ARG_ITEM_STATUS = "item_status"
        var ARG_CAT_ID = "cat_id"
        /**
         * Request codes for the form and move activities, which onActivityResult tells apart.
         */
        val RESULT_CREATE = 1
        val RESULT_UPDATE = 2

        /**
         * Packs all four values under the ARG_ keys that the lazy fields read back.
         */
        fun newInstance(itemId:Long,itemName:String,itemStatus:Int,catId: Long) : ItemFragment{
            val itemFragment = ItemFragment()
            val bundle: Bundle = Bundle()
            bundle.putLong(ARG_ITEM_ID,itemId)
            bundle.putString(ARG_ITEM_NAME,itemName)
            bundle.putInt(ARG_ITEM_STATUS,itemStatus)
            bundle.putLong(ARG_CAT_ID,catId)
            itemFragment.arguments = bundle
            return itemFragment
        }
    }

    internal fun validateStatus() {


    }


}// Required empty public constructor
