/*
 * Hosts a ViewPager of dashboard pages with a header line, previous and next buttons and a date
 * search. onResume downloads "/dashboard/getalldata" through DashboardOuterJsonData, and
 * onOuterDataReady hands the list to the DashboardSliderAdapter, then refreshes the buttons and
 * header for the current page. Page changes by swipe, button or date search pass through onPageSelected
 * to validateStatusButton, which keeps button visibility and header text in step with the current
 * page. The pager, adapter and buttons are created in onViewCreated, and the download callback
 * uses them.
 */
package work.paybox.paybox_android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import work.paybox.paybox_android.Utility.DatePickerFragment;
import work.paybox.paybox_android.adapter.DashboardSliderAdapter;
import work.paybox.paybox_android.api.DashboardOuterJsonData;
import work.paybox.paybox_android.api.GetRawData;
import work.paybox.paybox_android.model.DashboardOuterData_Java;

public class DashboardFragment_Java extends Fragment implements DashboardOuterJsonData.OnOuterDataReady {
    private TextView headerView;
    private DashboardSliderAdapter mPagerAdapter;
    private ViewPager pager;
    private ImageButton prevButton, nextButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_main, container, false);
        // Registers the fragment so that onCreateOptionsMenu and onOptionsItemSelected are called.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.dashboardPager);
        mPagerAdapter = new DashboardSliderAdapter(getContext(), getChildFragmentManager());
        pager.setAdapter(mPagerAdapter);

        headerView = view.findViewById(R.id.headerText);
        prevButton = view.findViewById(R.id.prevButton);
        nextButton = view.findViewById(R.id.nextButton);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first page so the index never goes below 0.
                if (pager.getCurrentItem()- 1 < 0) return;
                pager.setCurrentItem(pager.getCurrentItem() - 1);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 3 pages on position 2, 2 + 1 >= 3, so the pager does not move.
                if (pager.getCurrentItem() + 1 >= mPagerAdapter.getCount()) return;
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                validateStatusButton(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final DatePickerFragment.OnDateSelected listener = new DatePickerFragment.OnDateSelected() {
            @Override
            public void onDateSelected(int year, int month, int dayOfMonth) {
                // The picker's month is zero-based, hence + 1: month 2, day 5, year Y builds
                // "3/5/Y", which is parsed and reformatted as "5 March Y" in the default locale's
                // month names.
                String selectedDate = Integer.toString(month + 1) + "/" +  Integer.toString(dayOfMonth) + "/" + Integer.toString(year);
                DateFormat originalFormat = new SimpleDateFormat("MM/dd/yyyy");
                DateFormat targetFormat = new SimpleDateFormat("d MMMM yyyy");
                Date date = null;
                try {
                    date = originalFormat.parse(selectedDate);
                    selectedDate = targetFormat.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A negative position means no page matched, and the pager stays where it is.
                int pos = mPagerAdapter.getPositionWithDate(selectedDate);
                if (pos >= 0) pager.setCurrentItem(pos);
            }
        };
        ImageButton btn = view.findViewById(R.id.searchBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerFragment dpFragment = new DatePickerFragment();
                // The same listener, built once in onViewCreated, is shared by every picker shown.
                dpFragment.setOnSelectedListener(listener);
                dpFragment.show(getFragmentManager(), "DatePicker");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads all pages, including on return from DashboardTimeGranularity.
        reload();
    }

    private String constructHeaderDate(DashboardOuterData_Java pageData) {
        // For date D, unit U and amount 10 the header reads "D (U 10)".
        return pageData.getDate() + " (" + pageData.getUnit() + " " + pageData.getAmount() + ")";
    }

    public void reload() {
        DashboardOuterJsonData dashboardData = new DashboardOuterJsonData(this);
        dashboardData.execute("/dashboard/getalldata");
    }

    @Override
    public void onOuterDataReady(List<DashboardOuterData_Java> data, GetRawData.DownloadStatus status) {
        if (status == GetRawData.DownloadStatus.OK) {
            mPagerAdapter.reloadData(data);
            // The header and buttons are set for the pager's current page after new data arrives;
            // the current item is not changed here.
            validateStatusButton(pager.getCurrentItem());
        }
    }

    private void validateStatusButton(int currentPosition) {
        // With 4 pages, position 3 hides next and position 0 hides previous; with a single page
        // both are hidden.
        int nextBtnVisibility = currentPosition < mPagerAdapter.getCount() - 1 ? View.VISIBLE : View.GONE;
        int prevBtnVisibility = currentPosition == 0 ? View.GONE : View.VISIBLE;

        nextButton.setVisibility(nextBtnVisibility);
        prevButton.setVisibility(prevBtnVisibility);

        // constructHeaderDate dereferences the result, so the adapter must return a page for
        // currentPosition.
        DashboardOuterData_Java pageData = mPagerAdapter.getOuterData(currentPosition);
        headerView.setText(constructHeaderDate(pageData));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
        // The menu is cleared first so only the dashboard menu's items show.
        getActivity().getMenuInflater().inflate(R.menu.menu_dashboard, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Both entries open the same activity, and the intent carries nothing saying which
            // entry was chosen.
            case R.id.last_12_weeks:
            case R.id.last_7_days:
                Intent intent = new Intent(getContext(), DashboardTimeGranularity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
