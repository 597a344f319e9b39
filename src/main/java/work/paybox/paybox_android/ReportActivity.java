/*
 * Requests sales for a date range and lists them. onCreate reads the "startDate" and "endDate"
 * extras, posts them as JSON to the dashboard sale-per-day endpoint with the session token, and
 * returns. The result comes back through onDownloadComplete, which hides the progress bar and
 * turns each entry of the response's "Data" array into a numbered ReportItemHolder. It then shows
 * the rows in a ReportListAdapter whose item clicks do nothing.
 */
package work.paybox.paybox_android;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.paybox.paybox_android.adapter.CancelListAdapter;
import work.paybox.paybox_android.adapter.ReportListAdapter;
import work.paybox.paybox_android.api.Api;
import work.paybox.paybox_android.api.GetRawData;
import work.paybox.paybox_android.model.ReportItemHolder;

public class ReportActivity extends AppCompatActivity implements GetRawData.OnDownloadComplete {

    /**
     * Log tag for JSON parse failures in onDownloadComplete.
     */
    private static final String TAG = "Get sale day";
    private RecyclerView mRecyclerView;

    private CancelListAdapter mCancelListAdapter;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressBar;

    interface MyCallback {
        void callbackCall(int code);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Allows network use on the main thread; the request below runs on a background thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mRecyclerView = findViewById(R.id.transactionTable);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        Intent intent = getIntent();

        // A missing extra gives null, and org.json's put with a null value leaves that key out of
        // the request body.
        String startDate = intent.getStringExtra("startDate");
        String endDate = intent.getStringExtra("endDate");

        JSONObject data = new JSONObject();
        try {
            data.put("start_date", startDate);
            data.put("end_date", endDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GetRawData getRawData = new GetRawData(this);
        getRawData.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
        getRawData.setJsonContent(data);
        // Runs on a background thread, so onCreate returns at once. The progress bar is hidden in
        // onDownloadComplete.
        getRawData.execute(Api.INSTANCE.getBaseMobileURL() + "/dashboard/sale/day");

        Worker w = new Worker();
        w.callback = new MyCallback() {

            @Override
            public void callbackCall(int code) {
            }
        };
    }


    private class Worker {
        MyCallback callback;

        public void onEvent(int code) {
            callback.callbackCall(code);
        }
    }

    @Override
    public void onDownloadComplete(String data, GetRawData.DownloadStatus status) {
        // The field is first assigned here, not in onCreate; the bar is hidden before the status
        // check, so it also disappears on failure.
        mProgressBar = findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);

        // On any other status the list stays empty and nothing is shown to the user.
        if (status == GetRawData.DownloadStatus.OK) {
            try {
                JSONObject jsonData = new JSONObject(data);
                JSONArray jArray = new JSONArray();
                // A missing or non-array "Data" falls back to the empty array created above, so
                // the adapter is still set, with zero rows.
                try {
                    jArray = jsonData.getJSONArray("Data");
                } catch (JSONException e) {
                    // no "Data" array: show an empty list
                }
                int n = jArray.length();
                ReportItemHolder[] reportList = new ReportItemHolder[n];
                for (int i = 0; i < n; i++) {
                    JSONObject items = jArray.getJSONObject(i);
                    // Row numbers start at 1: the entry at index 0 becomes row 1. A missing date,
                    // shift_uuid or payment throws and aborts the whole list.
                    reportList[i] = new ReportItemHolder(i + 1,
                            items.getString("date"),
                            items.getString("shift_uuid"),
                            items.getDouble("payment"));
                }
                // A fresh adapter replaces any previous one on each completed request.
                mRecyclerView.setAdapter(new ReportListAdapter(reportList, new ReportListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ReportItemHolder item) {
                        // Do nothing
                    }
                }));
            } catch (JSONException e) {
                // Reached for a body that is not a JSON object or for an entry lacking a field;
                // the adapter is then never set, so no partial list appears.
                Log.e(TAG, "onDownloadComplete: json exception" + e.getMessage());
            }

        }

    }


}
