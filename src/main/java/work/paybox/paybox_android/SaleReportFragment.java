/*
 * Shows a sale report for one vending point over a date range, grouped by shift, and exports it as
 * a CSV file. After the view is built, a delayed task fetches the vending list. That picks the
 * first vending and runs the report search, and choosing another vending or date reruns the
 * search. Every request goes through GetRawData with this fragment as the callback. The shared
 * loadStatus field both blocks a second request while one is pending and tells onDownloadComplete
 * which parser to call. The CSV path asks the server for a download URL, then hands it to
 * DownloadTask, whose completion offers to open the file.
 */
package work.paybox.paybox_android;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.paybox.paybox_android.Utility.DatePickerFragment;
import work.paybox.paybox_android.adapter.SaleReportListAdapter;
import work.paybox.paybox_android.api.Api;
import work.paybox.paybox_android.api.DownloadTask;
import work.paybox.paybox_android.api.GetRawData;
import work.paybox.paybox_android.model.SaleReportItemHolder;

public class SaleReportFragment extends Fragment implements GetRawData.OnDownloadComplete, DownloadTask.OnDownloadFileComplete{

    private RecyclerView mRecyclerView;
    /**
     * Top-level rows of the report, one header holder per shift, whose list field holds that
     * shift's line items; rebuilt by setReportData.
     */
    private List<SaleReportItemHolder> dataSet;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar mProgressBar ;

    private static final String TAG = "Get report";

    /**
     * Tracks the single pending request: empty when idle, otherwise "vending", "report" or "csv".
     * Every request method returns early unless it is empty, and onDownloadComplete clears it
     * before dispatching on its value.
     */
    private String loadStatus ="";
    /**
     * Raw vending entries from the server, each read for its "id" and "place"; stays empty until
     * setVendingData fills it.
     */
    private JSONArray vendingList = new JSONArray();
    /**
     * Sent as vending_id in every report and CSV request; set from the first vending on load or
     * from the chosen popup menu item id.
     */
    private int vendingId;
    private SimpleDateFormat dateFormat;
    private Calendar startDate;
    private Calendar endDate;
    /**
     * Which date the open picker edits: "startDate" for the start, anything else for the end. A
     * non-null value also stops a second picker from opening until a pick or a cancel clears it.
     */
    private String pickerMode =null;
    /**
     * Set while the download confirmation dialog is up, so repeated menu taps don't stack dialogs;
     * the dialog is not cancelable, so one of its two buttons always clears it.
     */
    private Boolean waitingToConfirm = false;

    private Handler handler = null;
    /**
     * Posted from onViewCreated with a delay and removed in onStop, so the vending list is fetched
     * only while the fragment is running.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            loadVendingList();
        }
    };

    private PopupMenu.OnMenuItemClickListener popupMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // The chosen item's id is the vending id put in by the popup builder in onViewCreated,
            // and its title is the place name.
            TextView vending_text = getView().findViewById(R.id.vending_text);
            vending_text.setText(menuItem.getTitle());
            vendingId = menuItem.getItemId();
            search();
            return true;
        }
    };


    private DatePickerFragment.OnDateSelected datePickerListener =  new DatePickerFragment.OnDateSelected() {
        @Override
        public void onDateSelected(int year, int month, int day) {
            // Keeps start no later than end: moving one date past the other drags the other to the
            // same picked day, so a start picked after the current end makes both dates equal.
            if(pickerMode == "startDate"){
                startDate.set(year, month, day);
                TextView p = getView().findViewById(R.id.start_date_text);
                String dateString = dateFormat.format(startDate.getTime());
                p.setText(dateString);
                if(startDate.getTimeInMillis() > endDate.getTimeInMillis()){
                    endDate.set(year, month, day);
                    p = getView().findViewById(R.id.end_date_text);
                    p.setText(dateFormat.format(endDate.getTime()));
                }
            } else{
                endDate.set(year, month, day);
                TextView p = getView().findViewById(R.id.end_date_text);
                String dateString = dateFormat.format(endDate.getTime());
                p.setText(dateString);
                if(endDate.getTimeInMillis() < startDate.getTimeInMillis()){
                    startDate.set(year, month, day);
                    p = getView().findViewById(R.id.start_date_text);
                    p.setText(dateFormat.format(startDate.getTime()));
                }
            }
            //load data
            search();
            // Cleared only after the search has been started, so the pickers stay locked until
            // this callback finishes.
            pickerMode =null;
        }
    };

    private  DatePickerFragment.OnDateCancel datePickerCancelListener =  new DatePickerFragment.OnDateCancel() {
        @Override
        public void onDateCancel(DialogInterface dialog) {
            // Cancelling only unlocks the pickers; the dates and the shown report stay as they
            // were.
            pickerMode = null;
        }
    };

    public SaleReportFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the download action.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_sale_report, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.download) {
            if(waitingToConfirm){
                return true;
            }
            waitingToConfirm = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Download Confirmation");
            builder.setMessage("Would you like to download CSV file?");
            builder.setCancelable(false);
            // Add the buttons
            builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User confirmed the download
                    waitingToConfirm = false;
                    // From API 23 on, write access to external storage must be granted at run
                    // time. If it is missing, the answer arrives in onRequestPermissionsResult
                    // with code 1, which then starts the export.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != android.content.pm.PackageManager.PERMISSION_GRANTED){
                            shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            createCSV();
                        }
                    } else {
                        createCSV();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    waitingToConfirm = false;
                }
            });
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server for a CSV of the current vending and date range. The response goes through
     * the "csv" branch of onDownloadComplete to download, which fetches the file itself. Returns
     * at once while any other request is pending.
     */
    private void createCSV() {
        if(loadStatus != "" ){
            return;
        }
        loadStatus = "csv";
        // Lifts all StrictMode thread-policy checks on the current thread; the request itself runs
        // on a background thread and its answer comes back on this one.
        if (android.os.Build.VERSION.SDK_INT > 9){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        int vending_id = vendingId;
        // Dates go out as yyyy-MM-dd strings from dateFormat, the same format shown in the date
        // fields.
        String sDate= this.dateFormat.format(startDate.getTime());
        String eDate= this.dateFormat.format(endDate.getTime());
        JSONObject params = new JSONObject();
        try {
            params.put("vending_id", vending_id);
            params.put("start_date", sDate);
            params.put("end_date", eDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GetRawData getRawData = new GetRawData(this);
        // Every request carries the access token header taken from Api.INSTANCE.
        getRawData.setHeaderAndValue(Api.INSTANCE.getXAccessToken(),Api.INSTANCE.getToken());
        getRawData.setJsonContent(params);
        getRawData.execute(Api.INSTANCE.getBaseMobileURL() + "/report/sale/detail/csv");
    }

    /**
     * Reads "download_url" from the CSV response and starts DownloadTask on it with the same auth
     * header and the same vending and date parameters. If the field is missing or the body is not
     * JSON, downloadUrl stays null and nothing is downloaded.
     */
    private void download(String data) {
        String downloadUrl = null;
        try {
            JSONObject jsonData = new JSONObject(data);
            downloadUrl = jsonData.getString("download_url");

        } catch (JSONException jsone) {
            Log.e(TAG, "onDownloadComplete: json exception" + jsone.getMessage());
        }

        if(downloadUrl == null){
            return;
        }
        int vending_id = vendingId;
        String sDate= this.dateFormat.format(startDate.getTime());
        String eDate= this.dateFormat.format(endDate.getTime());
        JSONObject params = new JSONObject();
        try {
            params.put("vending_id", vending_id);
            params.put("start_date", sDate);
            params.put("end_date", eDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // DownloadTask gets the activity as context and this fragment as the listener whose
        // OnDownloadFileComplete receives the saved file.
        DownloadTask downloadTask = new DownloadTask(getActivity(),downloadUrl,this);
        downloadTask.setHeaderAndValue(Api.INSTANCE.getXAccessToken(),Api.INSTANCE.getToken());
        downloadTask.setJsonContent(params);
        downloadTask.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 is the one used by the download confirmation, so a permission answer
        // resumes the CSV export; other codes go to the superclass.
        switch (requestCode) {
            case 1: createCSV();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sale_report, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = getView().findViewById(R.id.sale_list);
        // Tells the RecyclerView that adapter changes do not alter its own size.
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        TextView vendingSelect = getView().findViewById(R.id.vending_text);
        vendingSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the vending popup only when the list has entries. Each item's id is the
                // vending "id" parsed as an int, its order is its position and its title is its
                // "place"; an entry missing a field is skipped.
                int vending_count = vendingList.length();
                if(vending_count>0){
                    PopupMenu popup = new PopupMenu(getActivity(), view);
                    popup.setOnMenuItemClickListener(popupMenuListener);
                    for(int i = 0; i < vending_count;i++){
                        try {
                            JSONObject item = vendingList.getJSONObject(i);
                            popup.getMenu().add(0, Integer.parseInt(item.getString("id")), i, item.getString("place"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    popup.show();//showing popup menu
                }
            }
        });

        //setup dateText
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Both dates start as today, so the first report covers a single day.
        startDate =  (Calendar) Calendar.getInstance().clone();
        endDate =  (Calendar) Calendar.getInstance().clone();
        TextView p = getView().findViewById(R.id.start_date_text);
        String dateString = dateFormat.format(startDate.getTime());
        p.setText(dateString);
        p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one picker may be open; pickerMode stays set until a date is picked or the
                // picker is cancelled.
                if(pickerMode != null) {
                    return;
                }
                pickerMode = "startDate";
                DatePickerFragment datePicker = new DatePickerFragment();
                datePicker.setDate(startDate);
                datePicker.setOnSelectedListener(datePickerListener);
                datePicker.setOnCancelListener(datePickerCancelListener);
                datePicker.show(getFragmentManager(), "DatePicker");
            }
        });
        p = getView().findViewById(R.id.end_date_text);
        dateString = dateFormat.format(endDate.getTime());
        p.setText(dateString);
        p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pickerMode != null) {
                    return;
                }
                pickerMode = "endDate";
                DatePickerFragment datePicker = new DatePickerFragment();
                datePicker.setDate(endDate);
                datePicker.setOnSelectedListener(datePickerListener);
                datePicker.setOnCancelListener(datePickerCancelListener);
                datePicker.show(getFragmentManager(), "DatePicker");
            }
        });
        // The vending list is fetched after a 400 ms delay rather than directly here; the vending
        // it selects then triggers the first search.
        handler = new Handler();
        handler.postDelayed(runnable,400);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the pending vending-list fetch if the fragment stops within the delay.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Fetches the vending list when no other request is pending. vendingList is emptied first, so
     * the popup shows nothing until setVendingData fills it.
     */
    private void loadVendingList() {
        if(loadStatus != "" ){
            return;
        }
        vendingList = new JSONArray();
        if (android.os.Build.VERSION.SDK_INT > 9){
            StrictMode.ThreadPolicy policy = new    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        loadStatus = "vending";
        GetRawData getRawData = new GetRawData(this);
        getRawData.setHeaderAndValue(Api.INSTANCE.getXAccessToken(), Api.INSTANCE.getToken());
        getRawData.execute(Api.INSTANCE.getBaseMobileURL() + "/vending/list");
    }

    /**
     * Runs the report query for the current vending and dates and shows the progress bar, which
     * onDownloadComplete hides on any response. Like the other requests, it is dropped while
     * another is pending, so a date or vending change during a load does not start a second query.
     */
    private void search(){
        if(loadStatus != "" ){
            return;
        }
        loadStatus = "report";
        if (android.os.Build.VERSION.SDK_INT > 9){
            StrictMode.ThreadPolicy policy = new    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        dataSet = null;
        mProgressBar =  getView().findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.VISIBLE);
        int vending_id = vendingId;
        String sDate= this.dateFormat.format(startDate.getTime());
        String eDate= this.dateFormat.format(endDate.getTime());
        JSONObject params = new JSONObject();
        try {
            params.put("vending_id", vending_id);
            params.put("start_date", sDate);
            params.put("end_date", eDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GetRawData getRawData = new GetRawData(this);
        getRawData.setHeaderAndValue(Api.INSTANCE.getXAccessToken(),Api.INSTANCE.getToken());
        getRawData.setJsonContent(params);
        getRawData.execute(Api.INSTANCE.getBaseMobileURL() + "/report/sale/detail");
    }

    /**
     * Stores the "vendings" array and selects its first entry, showing its place name and taking
     * its id. An empty array leaves the current vending unchanged, and a parse error leaves
     * vendingList as an empty array.
     */
    private void setVendingData(String data){
        try{
            vendingList = new JSONArray();
            JSONObject jsonData = new JSONObject(data);
            JSONArray itemArray = jsonData.getJSONArray("vendings"); //getting the vending json array
            if(itemArray.length()!= 0){
                TextView vending_text = getView().findViewById(R.id.vending_text);
                vending_text.setText(itemArray.getJSONObject(0).getString("place"));
                vendingId = itemArray.getJSONObject(0).getInt("id");
            }
            vendingList = itemArray;
        } catch (JSONException jsone) {
            Log.e(TAG, "onDownloadComplete: json exception" + jsone.getMessage());
        }
    }

    /**
     * Groups the report rows into one header per shift and fills the list and the total sale. Rows
     * are grouped by consecutive shift_uuid, so rows for shifts A, A, B give two headers: header 1
     * holding items 1 and 2, and header 2 holding item 1. A body that is not a JSON array leaves
     * the list empty and the total at zero.
     */
    private void setReportData(String data) {
        JSONArray reportList = new JSONArray();
        try{
            reportList = new JSONArray(data);
        } catch (JSONException jsone) {
        }

        try {
            int reportCount = reportList.length();

            dataSet = new ArrayList<>();
            // ctID numbers items within a shift from 1. shiftId is the index of the current header
            // in dataSet; it starts at -1, so the first shift gets index 0 and number 1.
            int ctID= 0;
            int shiftId= -1;
            String prevShiftUUID = "";
            String status = "";
            Double sellTotal = 0.0;
            Double changeTotal = 0.0;
            Double unchangeTotal = 0.0;
            List<SaleReportItemHolder> holderList= new ArrayList<>();
            for (int i = 0; i < reportCount; i++) {
                JSONObject reportObject = reportList.getJSONObject(i);
                status = reportObject.getString("status").toLowerCase();
                // Status is lower-cased, so cancelled rows are skipped whatever their case, and
                // rows with an empty status are skipped too; neither counts toward a shift or the
                // total.
                if( status.equals("cancel") || status.equals("")){
                    continue;
                }
                String shiftUUID = reportObject.getString("shift_uuid");
                // A new shift_uuid starts a header built from this first row, with sell amount 0.0
                // and the fresh holderList as its item list. A uuid that reappears after another
                // shift starts a new header again.
                if (!shiftUUID.equals(prevShiftUUID)){
                    holderList = new ArrayList<>();
                    prevShiftUUID = shiftUUID;
                    shiftId++;
                    ctID = 0;
                    dataSet.add(new SaleReportItemHolder(shiftId+1,
                            reportObject.getInt("client_id"),
                            reportObject.getString("client_name"),
                            reportObject.getInt("vending_id"),
                            reportObject.getString("vending_name"),
                            reportObject.getInt("queue_no"),
                            reportObject.getString("shift_uuid"),
                            reportObject.getString("shift_open"),
                            reportObject.getString("created"),
                            reportObject.getString("sku_name"),
                            reportObject.getString("item_name"),
                            reportObject.getString("category_name"),
                            reportObject.getInt("qty"),
                            reportObject.getDouble("price"),
                            reportObject.getDouble("total"),
                            reportObject.getDouble("change"),
                            reportObject.getDouble("un_change"),
                            reportObject.getString("txn_uuid"),
                            0.0,
                            reportObject.getString("status") ,
                            holderList));
                } else {
                    // Same shift: append to the list already held by the current header.
                    holderList = dataSet.get(shiftId).list;
                }

                holderList.add(new SaleReportItemHolder(++ctID,
                        reportObject.getInt("client_id"),
                        reportObject.getString("client_name"),
                        reportObject.getInt("vending_id"),
                        reportObject.getString("vending_name"),
                        reportObject.getInt("queue_no"),
                        reportObject.getString("shift_uuid"),
                        reportObject.getString("shift_open"),
                        reportObject.getString("created"),
                        reportObject.getString("sku_name"),
                        reportObject.getString("item_name"),
                        reportObject.getString("category_name"),
                        reportObject.getInt("qty"),
                        reportObject.getDouble("price"),
                        reportObject.getDouble("total"),
                        reportObject.getDouble("change"),
                        reportObject.getDouble("un_change"),
                        reportObject.getString("txn_uuid"),
                        reportObject.getDouble("sell_amount") ,
                        reportObject.getString("status"),
                        null
                ));
                // Each kept row's sell_amount is added to its shift header, so a header with rows
                // of 10 and 15 shows 25.
                SaleReportItemHolder holder = dataSet.get(shiftId);
                holder.sellAmount = holder.sellAmount + reportObject.getDouble("sell_amount");
                //summary Total
                sellTotal += reportObject.getDouble("sell_amount");
                changeTotal += reportObject.getDouble("change") ;
            }


            mRecyclerView = getView().findViewById(R.id.sale_list);
            // Tapping a shift opens SaleReportLv2Activity with the header as a Serializable "item"
            // and its shift_uuid as "title".
            mRecyclerView.setAdapter(new SaleReportListAdapter(dataSet, new SaleReportListAdapter.OnItemClickListener() {
                @Override public void onItemClick(SaleReportItemHolder item) {

                    Intent intent = new Intent(getActivity(), SaleReportLv2Activity.class);
                    intent.putExtra("item", item);
                    intent.putExtra("title", item.shiftUuid);
                    startActivity(intent);
                }
            }));
            // The total is formatted with the default locale's number format, including digit
            // grouping.
            NumberFormat format = NumberFormat.getInstance();
            TextView sale = getView().findViewById(R.id.total_sale_text) ;
            sale.setText(format.format(sellTotal));
        } catch (JSONException jsone) {
            Log.e(TAG, "onDownloadComplete: json exception" + jsone.getMessage());
        }
    }

    @Override
    public void onDownloadComplete(String data, GetRawData.DownloadStatus status) {
        // Every status hides the progress bar and clears loadStatus, so a failed request does not
        // block later ones. The status is cleared before the handler runs, so the search started
        // after the vending list is not stopped by its own guard. An answer that comes after the
        // view is gone is dropped; a new view loads again from onViewCreated.
        if (getView() == null) {
            loadStatus = "";
            return;
        }
        mProgressBar = getView().findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);
        if(status == GetRawData.DownloadStatus.OK){
            if(loadStatus.equals("vending")){
                loadStatus = "";
                setVendingData(data);
                search();
            } else if(loadStatus.equals("report")){
                loadStatus = "";
                setReportData(data);
            } else if(loadStatus.equals("csv")){
                loadStatus = "";
                download(data);
            }

        } else {
            loadStatus = "";
        }
    }

    /**
     * Called by DownloadTask once the file is saved; offers to open it in any app that handles
     * text/csv, and does nothing if none is installed.
     */
    @Override
    public void OnDownloadFileComplete(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Download Complete");
        builder.setMessage("Would you like to open CSV file?");
        builder.setCancelable(false);
        // Add the buttons
        builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    Uri data = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(data, "text/csv");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e) {
                    // No application to view the file
                }
            }
        });
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                waitingToConfirm = false;
            }
        });
        builder.show();
    }
}
