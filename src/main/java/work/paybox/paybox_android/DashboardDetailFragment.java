/*
 * Shows a downloaded breakdown of sales as a sortable list with a total underneath. On each resume
 * and on each menu choice, reloadData starts a GetDashboardDetailData task with a grouping option
 * and the start and end dates. Its onDataReady callback stores the returned CubeStructure,
 * rebuilds the rows through getDataList and writes the summed value into the total field. Tapping
 * the sort label flips sortMode and rebuilds the rows from the stored cube without a new download.
 * The dates are read only when a task starts, so the setters must run before the fragment resumes
 * to affect the first load.
 */
package work.paybox.paybox_android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import work.paybox.paybox_android.Utility.UtilityMethod;
import work.paybox.paybox_android.adapter.DashboardDetailRowAdapter;
import work.paybox.paybox_android.api.GetDashboardDetailData;
import work.paybox.paybox_android.api.GetRawData;
import work.paybox.paybox_android.model.CubeStructure;
import work.paybox.paybox_android.model.DashboardDetailRow;

public class DashboardDetailFragment extends Fragment
        implements View.OnClickListener,
        GetDashboardDetailData.OnDataReady{
    RecyclerView rvCategoryDetail;
    TextView tvSaleSort;
    TextView tvTotalValue;
    DashboardDetailRowAdapter dbAdapter;
    CubeStructure cubeData;
    /**
     * Read each time reloadData starts a task, so a change through the setters takes effect only
     * on the next reload.
     */
    String startDate = "";
    String endDate = "";

    /**
     * The argument bundle stays empty; the dates reach the fragment through setStartDate and
     * setEndDate instead.
     */
    public static DashboardDetailFragment newInstance() {
        DashboardDetailFragment fragment = new DashboardDetailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setStartDate(String str) {
        startDate = str;
    }

    public void setEndDate(String str) {
        endDate = str;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_detail, container, false);
        initInstances(view);
        // Without this the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items the host already added, so only the detail menu's items show.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_dashboard_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item triggers a reload, including ids optionStr does not know, which fall back to
        // "category"; returning true means the activity never handles these clicks.
        int itemId = item.getItemId();
        reloadData(itemId);
        return true;
    }

    /**
     * Shared by getSaleSortText, getDataList and onClick; it starts as DESC, so the first list and
     * the label both use that order.
     */
    CubeStructure.SortMode sortMode = CubeStructure.SortMode.DESC;

    private String getSaleSortText() {
        int ressource_id = sortMode == CubeStructure.SortMode.ASC ?
                R.string.gross_asc : R.string.gross_desc;
        return getContext().getString(ressource_id);
    }

    private void initInstances(View layoutView) {
        tvSaleSort = layoutView.findViewById(R.id.tvSaleSort);
        tvSaleSort.setText(getSaleSortText());
        tvSaleSort.setOnClickListener(this);

        tvTotalValue = layoutView.findViewById(R.id.tvTotalValue);

        rvCategoryDetail = layoutView.findViewById(R.id.rvCategoryDetail);
        // The adapter starts with no rows; they arrive through setNewList once a download
        // succeeds.
        dbAdapter = new DashboardDetailRowAdapter(null);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rvCategoryDetail.setLayoutManager(llm);
        rvCategoryDetail.setItemAnimator(new DefaultItemAnimator());
        rvCategoryDetail.setAdapter(dbAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // adjust activity title
        String title = getContext().getString(R.string.category_sales);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);

        // Every resume resets the grouping to category, even if another menu choice was active
        // before, and starts a fresh download.
        reloadData(R.id.category);
    }

    private void reloadData(int item) {
        // Each call makes a new task and earlier ones are not cancelled, so whichever callback
        // arrives last sets cubeData and what is shown.
        GetDashboardDetailData bgTask = new GetDashboardDetailData(this);
        bgTask.execute(optionStr(item), startDate, endDate);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private ArrayList<DashboardDetailRow> getDataList() {
        ArrayList<DashboardDetailRow> list = new ArrayList<>();

        // Before the first successful download cubeData is null, so the adapter receives an empty
        // list.
        if (cubeData== null) return list;

        int dataCount = cubeData.getDataCount();
        int dimNamePos = cubeData.getDimPos("name");
        int dimValuePos = cubeData.getDimPos("value");
        int dimCountPos = cubeData.getDimPos("count");
        // An empty cube or a missing "name", "value" or "count" dimension (getDimPos below zero)
        // also yields an empty list instead of an exception.
        if (dataCount == 0 || dimNamePos < 0 || dimValuePos < 0 || dimCountPos < 0)
            return list;

        // These casts are unchecked: they assume the three dimensions hold String, Float and
        // Integer, and a mismatch only shows up as a ClassCastException when the rows are built.
        ArrayList<String> dimNameList = (ArrayList<String>) cubeData.getDimension(dimNamePos);
        ArrayList<Float> dimValueList = (ArrayList<Float>) cubeData.getDimension(dimValuePos);
        ArrayList<Integer> dimCountpsList = (ArrayList<Integer>) cubeData.getDimension(dimCountPos);
        if (dimNameList == null || dimValueList == null || dimCountpsList == null)
            return list;

        // sort returns row indices ordered by the value dimension; if it gives [1, 0, 2] for three
        // rows, the list is built from row 1, then row 0, then row 2. The array must hold at least
        // dataCount entries.
        Integer[] indices = cubeData.sort(dimValuePos, sortMode);

        for (int i = 0; i < dataCount; i++) {
            int index = indices[i];
            // The row constructor takes name, count, value, an order that differs from the order
            // the dimensions were read.
            DashboardDetailRow dbRow = new DashboardDetailRow(
                    dimNameList.get(index), dimCountpsList.get(index), dimValueList.get(index));
            list.add(dbRow);
        }

        return list;
    }

    private void updateDashboardDetailList() {
        ArrayList<DashboardDetailRow> list = getDataList();
        dbAdapter.setNewList(list);
    }

    @Override
    public void onClick(View view) {
        // Only the sort label has this fragment as its click listener.
        if (view == tvSaleSort) {
            sortMode = sortMode == CubeStructure.SortMode.ASC ?
                    CubeStructure.SortMode.DESC : CubeStructure.SortMode.ASC;
            tvSaleSort.setText(getSaleSortText());
            // This re-sorts the stored cube; no network request is made.
            updateDashboardDetailList();
        }
    }

    @Override
    public void onDataReady(CubeStructure cubeData, GetRawData.DownloadStatus status) {
        // Any other status leaves the previous list and total in place, and so does an answer
        // that arrives once the fragment has left its activity (no context to format the total).
        if (status == GetRawData.DownloadStatus.OK && getContext() != null) {
            this.cubeData = cubeData;
            updateDashboardDetailList();

            Float totalValue = null;
            if (this.cubeData != null) {
                int dimValuePos = this.cubeData.getDimPos("value");
                if (dimValuePos >= 0) {
                    totalValue = (Float) this.cubeData.getSum(dimValuePos);
                }
            }
            String cur = getContext().getString(R.string.cash_unit);
            // With no cube or no value dimension the total stays null and is shown as zero, as
            // cash_unit followed by the formatted 0.0.
            if (totalValue == null) totalValue = 0.0f;
            String totalStr = cur + UtilityMethod.toFloatStr(totalValue);
            tvTotalValue.setText(totalStr);
        }
    }

    /**
     * Maps menu ids to the option string the task receives; R.id.category and any unrecognised id
     * both give "category".
     */
    private static String optionStr(int viewId) {
        switch (viewId) {
            case R.id.sku:
                return "sku";
            case R.id.item:
                return "item";
            case R.id.category:
            default:
                return "category";
        }
    }
}
