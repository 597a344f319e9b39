/*
 * Lets the user move an item or SKU under another parent by picking it from a two-column grid. The
 * launching Intent gives the source list (ITEM_LIST or SKU_LIST), the current parent's id and
 * name, and the id and name of the thing being moved. On every resume it downloads candidates from
 * an endpoint chosen by that source and refills mMovingList from the response. A tapped cell asks
 * for confirmation, then posts the move and closes the screen.
 */
package work.paybox.paybox_android;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.paybox.paybox_android.Listener.RecyclerItemClickListener;
import work.paybox.paybox_android.Utility.UtilityMethod;
import work.paybox.paybox_android.adapter.MovingListAdapter;
import work.paybox.paybox_android.api.Api;
import work.paybox.paybox_android.api.GetRawData;
import work.paybox.paybox_android.model.MovingListData;

public class MovingListItemActivity extends AppCompatActivity implements RecyclerItemClickListener.OnRecyclerClickListener, GetRawData.OnDownloadComplete {
    /**
     * ITEM_LIST and SKU_LIST are the values carried under ARG_MOVING_FROM; the ARG_ constants are
     * the Intent extra keys read in onCreate.
     */
    public static String ITEM_LIST = "item_list";
    public static String SKU_LIST = "sku_list";
    public static String ARG_MOVING_FROM = "moving_from";
    public static String ARG_MOVING_FROMNAME = "moving_from_name";
    public static String ARG_MOVING_FROMID = "moving_from_id";
    public static String ARG_MOVING_ID = "moving_id";
    public static String ARG_MOVING_NAME = "moving_name";
    /**
     * Current parent id, or -1 when the extra is absent, in which case reload sends no request
     * body.
     */
    private long fromId;
    private String from;
    private long id;
    private String name;
    private String fromName;
    private String path;
    /**
     * Owned here and shared with the adapter, so it is cleared and refilled in place and then
     * notified, never replaced.
     */
    private List<MovingListData> mMovingList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private MovingListAdapter mMovingListAdapter;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moving_list);
        Toolbar toolbar = findViewById(R.id.movingToolBar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);


        mRecyclerView = findViewById(R.id.movingList);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mMovingListAdapter = new MovingListAdapter(mMovingList, this);
        mRecyclerView.setAdapter(mMovingListAdapter);
        // Taps on grid cells are reported to onItemClick.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, this, mRecyclerView));
        mProgressBar = findViewById(R.id.movingProgressBar);

        Intent intent = getIntent();
        // ARG_MOVING_FROM is required, because equals is called on it directly below.
        this.from = intent.getStringExtra(MovingListItemActivity.ARG_MOVING_FROM);

        this.fromId = intent.getLongExtra(MovingListItemActivity.ARG_MOVING_FROMID, -1);
        this.fromName = intent.getStringExtra(MovingListItemActivity.ARG_MOVING_FROMNAME);

        this.id = intent.getLongExtra(MovingListItemActivity.ARG_MOVING_ID, 0);
        this.name = intent.getStringExtra(MovingListItemActivity.ARG_MOVING_NAME);

        // The SKU source fetches "/category/get" and the item source "/category/list"; any other
        // value leaves path null.
        if (this.from.equals(SKU_LIST)) {
            this.path = "/category/get";
        } else if (this.from.equals(ITEM_LIST)) {
            this.path = "/category/list";
        }

        actionBar.setTitle("Move: " + this.name);
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    public void reload() {
        // Shows the progress bar, attaches the token headers, and adds an {"id": fromId} body only
        // when fromId is not negative. The reply comes back to onDownloadComplete.
        mProgressBar.setVisibility(View.VISIBLE);
        String categoryURL = UtilityMethod.createMobileURI(this.path);

        GetRawData getCategory = new GetRawData(this);
        getCategory.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
        if (this.fromId >= 0) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", this.fromId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getCategory.setJsonContent(json);
        }
        getCategory.execute(categoryURL);
    }

    @Override
    public void onDownloadComplete(String data, GetRawData.DownloadStatus status) {
        // The progress bar is hidden whatever the status. A non-OK status leaves the previous list
        // on screen.
        mProgressBar.setVisibility(View.GONE);
        if (status == GetRawData.DownloadStatus.OK) {
            try {
                // Clearing first keeps repeated resumes from duplicating cells. If parsing fails
                // partway, the list holds the entries parsed so far, and the grid shows those.
                mMovingList.clear();
                JSONObject jsonData = new JSONObject(data);
                // The item source reads the "categories" array; every other source reads "items".
                JSONArray po_data_arr = jsonData.getJSONArray(this.from.equals(ITEM_LIST) ? "categories" : "items");
                for (int i = 0; i < po_data_arr.length(); i++) {
                    JSONObject jsonList = po_data_arr.getJSONObject(i);
                    String name = jsonList.getString("name");
                    String picUrl = jsonList.getString("picture_url");
                    String _id = jsonList.getString("id");

                    MovingListData mMovingListData = new MovingListData();
                    // The id arrives as a string and is parsed to long. A non-numeric id throws
                    // NumberFormatException, which the JSONException handler does not catch.
                    mMovingListData.setId(Long.parseLong(_id));
                    mMovingListData.setName(name);
                    mMovingListData.setPictureUrl(picUrl);
                    mMovingList.add(mMovingListData);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            mMovingListAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position indexes mMovingList directly. The dialog cannot be cancelled, so the user must
        // choose Submit or Cancel.
        final MovingListData movingListData = mMovingList.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msg = "";
        msg = "Are you sure you want to move " + this.name + " from " + this.fromName + " to " + movingListData.getName();
        builder.setTitle("Moving Confirmation");
        builder.setMessage(msg);
        builder.setCancelable(false);

        builder.setPositiveButton(
                "Submit",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // The move request is started and the screen closes at once, without
                        // waiting for the reply.
                        commitMove(movingListData);
                        onBackPressed();
                    }
                });

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Picks the move endpoint by source and posts the moved thing's id with the chosen cell's id
     * as new_parent_id. The GetRawData is built with a null listener, so the reply goes unobserved
     * here.
     */
    private void commitMove(MovingListData moveData) {
        String targetURI = "";
        if (this.from.equals(ITEM_LIST)) {
            targetURI = "/item/move";
        } else if (this.from.equals(SKU_LIST)) {
            targetURI = "/sku/move";
        }
        GetRawData getCategory = new GetRawData(null);
        getCategory.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("new_parent_id", moveData.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getCategory.setJsonContent(json);
        getCategory.execute(UtilityMethod.createMobileURI(targetURI));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, including the close icon set as home, closes the screen.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
