/*
 * Shows one dashboard page as a list loaded from the server for that page's id. create stores a
 * DashboardOuterData_Java as a serializable argument, and onCreate reads it back into pageData.
 * onViewCreated sets up the list and calls reload, which shows the progress bar and starts
 * DashboardJsonData with "/dashboard/" and the page id. onDashboadDataAvailable hides the progress
 * bar and fills the adapter. reload uses the loader view, so it, and setPageData, work only once
 * onViewCreated has run.
 */
package work.paybox.paybox_android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import work.paybox.paybox_android.adapter.DashboardRecyclerViewAdapter;
import work.paybox.paybox_android.api.DashboardJsonData;
import work.paybox.paybox_android.api.GetRawData;
import work.paybox.paybox_android.model.DashboardData_Java;
import work.paybox.paybox_android.model.DashboardOuterData_Java;

/**
 * A simple {@link Fragment} subclass.
 */
public class DashboardViewFragment_Java extends Fragment implements DashboardJsonData.OnDashboadDataAvailable {
    public static final String ARG_DASHBOARD_DATA = "dashboardData";

    private DashboardOuterData_Java pageData;
    private DashboardRecyclerViewAdapter adapter;
    private ProgressBar loader;

    public static DashboardViewFragment_Java create(DashboardOuterData_Java data) {
        DashboardViewFragment_Java fragment = new DashboardViewFragment_Java();
        Bundle args = new Bundle();
        // Because the data is kept in the arguments, it is restored when the framework recreates
        // the fragment, and onCreate reads it back from there.
        args.putSerializable(ARG_DASHBOARD_DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageData = (DashboardOuterData_Java) getArguments().getSerializable(ARG_DASHBOARD_DATA);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.fragment_dashboard_pager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loader = view.findViewById(R.id.pageProgress);
        RecyclerView recyclerView = view.findViewById(R.id.pagerRecycler);

        LinearLayoutManager layoutManager =  new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no rows; reload fills it once the download finishes.
        adapter = new DashboardRecyclerViewAdapter(null, getContext());
        recyclerView.setAdapter(adapter);

        reload();
    }

    public void setPageData(DashboardOuterData_Java pageData) {
        // An unchanged id skips the download; TextUtils.equals also counts two null ids as equal.
        if (TextUtils.equals(this.pageData.getId(), pageData.getId())) return;

        this.pageData = pageData;
        reload();
    }

    public void reload() {
        loader.setVisibility(View.VISIBLE);
        DashboardJsonData dashboardData = new DashboardJsonData(this);
        // The path and the page id are passed as separate arguments to the task.
        dashboardData.execute("/dashboard/", pageData.getId());
    }

    @Override
    public void onDashboadDataAvailable(List<DashboardData_Java> data, GetRawData.DownloadStatus status) {
        // The progress bar is hidden whatever the status, so a failed download leaves the previous
        // rows showing with no spinner.
        loader.setVisibility(View.GONE);
        if (status == GetRawData.DownloadStatus.OK) {
            adapter.reloadData(data);
        }
    }
}
