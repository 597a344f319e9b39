/*
 * Shows a drilled-down dashboard for one period picked on a parent chart, reusing the
 * Dashboard_Main chart screen with the bottom bar and comparison turned on. The owner given to
 * setDashboardOwner supplies the parent ChartStructure, whose labels, items and full labels are
 * indexed in parallel. fromLabel finds the current period in that structure, and the previous and
 * next buttons step to the neighbouring item's time. Every change recomputes the start and end
 * dates from fromPer and fromMode and then reloads the chart and text/bar data. Comparison picks a
 * second period with a date picker matched to the parent mode and opens Dashboard_Comparison in
 * place of this screen.
 */
package work.paybox.paybox_android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import work.paybox.paybox_android.Utility.DatePickerFragment;
import work.paybox.paybox_android.Utility.UtilityMethod;
import work.paybox.paybox_android.api.GetChartData;
import work.paybox.paybox_android.api.GetTextAndBarData;
import work.paybox.paybox_android.model.ChartStructure;

public class Dashboard_Sub extends Dashboard_Main {
    private ImageButton nextBtn;
    private ImageButton prevBtn;
    private TextView perTV;
    private TextView compareTV;

    /**
     * Source of the parent chart structure. It is dereferenced without a null check in validateBtn
     * and the button handlers, so it must be set before onResume.
     */
    private UtilityMethod.IDashboardOwner mDashboardOwner;
    /**
     * Becomes true in onViewCreated. Before that, setMode and setFromLabel only store their values
     * and leave views and reloading alone.
     */
    private Boolean createdComplete = false;
    /**
     * Position of fromLabel in the parent labels. It is -1 until validateBtn first finds the
     * label, and only validateBtn changes it.
     */
    private int _currentIdx = -1;
    /**
     * Time string of the drilled period, passed with fromMode to calculateNewStartEndDate;
     * fromMode also decides which picker comparison uses, and fromLabel is the short label that is
     * looked up and shown in the heading.
     */
    private String fromPer = "";
    private String fromMode = "";
    private String fromLabel = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets the inherited screen flags before delegating to the base view creation.
        hasMenu = false;
        bottomBarEnable = true;
        compareEnable = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        createdComplete = true;
        perTV = view.findViewById(R.id.perText);
        prevBtn = view.findViewById(R.id.prevPer);
        nextBtn = view.findViewById(R.id.nextPer);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the item and label one past _currentIdx. This stays in range because
                // validateBtn hides this button at the last index: with 7 labels and _currentIdx
                // 6, next is invisible.
                fromPer = mDashboardOwner.getChartStructure().getItems().get(_currentIdx + 1).getTime();
                fromLabel = mDashboardOwner.getChartStructure().getLabels().get(_currentIdx + 1);
                // Dates are recomputed before reloadData, which ends with validateBtn moving
                // _currentIdx to the new label.
                calculateNewStartEndDate(fromPer, fromMode);
                reloadData();
            }
        });
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the next button one step back; validateBtn hides it at index 0.
                fromPer = mDashboardOwner.getChartStructure().getItems().get(_currentIdx - 1).getTime();
                fromLabel = mDashboardOwner.getChartStructure().getLabels().get(_currentIdx - 1);
                calculateNewStartEndDate(fromPer, fromMode);
                reloadData();
            }
        });
        perTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Runs the base setup first, then derives this screen's date range from the drilled
        // period.
        super.onViewCreated(view, savedInstanceState);
        calculateNewStartEndDate(fromPer, fromMode);
    }

    @Override
    protected void gotoCompareMode() {
        // Picks the picker granularity from the parent mode: day and last-7-days pick a date,
        // last-3-months a month, and the week modes a week. Any other mode, such as year or hour,
        // skips the picker and opens the comparison with a fixed period string.
        if (fromMode == ChartStructure.DAY_MODE || fromMode == ChartStructure.LAST_7_DAYS_MODE) {
            openDatePickerDialog(DatePickerFragment.DATE_MODE);
        } else if (fromMode == ChartStructure.LAST_3_MONTHS_MODE) {
            openDatePickerDialog(DatePickerFragment.MONTH_MODE);
        } else if (fromMode == ChartStructure.LAST_12_WEEKS_MODE || fromMode == ChartStructure.WEEK_MODE) {
            openDatePickerDialog(DatePickerFragment.WEEK_MODE);
        } else {
            String comparePer = "2018-01-01T10:00:00";
            openComparisonFragment(comparePer);
        }
    }

    /**
     * Shows DatePickerFragment in the given mode. On selection it snaps the date to the start of
     * its period and reformats it before opening the comparison.
     */
    private void openDatePickerDialog(String mode) {
        DatePickerFragment.OnDateSelected onDateSelected = new DatePickerFragment.OnDateSelected() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                int _day = day;
                int _month = month;
                int _year = year;
                // Month comparison always starts on day 1 of the picked month.
                if (fromMode == ChartStructure.LAST_3_MONTHS_MODE) {
                    _day = 1;
                    _month = month;
                    _year = year;
                } else if (fromMode == ChartStructure.WEEK_MODE || fromMode == ChartStructure.LAST_12_WEEKS_MODE) {
                    // Week comparison builds a Calendar at the picked date and then moves to the
                    // first day of that week.
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.set(Calendar.MONTH, month);
                    mCalendar.set(Calendar.DAY_OF_MONTH, day);
                    mCalendar.set(Calendar.YEAR, year);

                    // Moves back to the Sunday on or before the picked date. For example, picking
                    // day 10 of a week that began on day 7 yields 7, and a week that began in the
                    // previous month rolls the month, and the year if needed, back.
                    mCalendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - mCalendar.get(Calendar.DAY_OF_WEEK));
                    _day = mCalendar.get(Calendar.DAY_OF_MONTH);
                    _month = mCalendar.get(Calendar.MONTH);
                    _year = mCalendar.get(Calendar.YEAR);
                }
                // The picker month is zero-based, hence the +1. Day 7 with month index 2 gives "07
                // 03" followed by the four-digit year.
                String comparePer = String.format("%02d", _day) + " " + String.format("%02d", _month + 1) + " " + Integer.toString(_year);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MM yyyy");
                Date date = null;
                try {
                    // The result has no time part, so the reformatted string ends in T00:00:00. If
                    // parsing fails, the exception is only printed and no comparison opens.
                    date = simpleDateFormat.parse(comparePer);
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    comparePer = simpleDateFormat.format(date);
                    openComparisonFragment(comparePer);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        };

        DatePickerFragment datePickDialog = new DatePickerFragment();
        datePickDialog.setMode(mode);
        datePickDialog.setOnSelectedListener(onDateSelected);
        datePickDialog.show(getFragmentManager(), "DatePicker");
    }

    /**
     * Hands the inherited mChartStructure and mode, the second element of the formatted fromPer
     * label, fromMode and the compare period to a new Dashboard_Comparison. It then replaces the
     * content container and adds the transaction to the back stack, so Back returns here.
     */
    private void openComparisonFragment(String comparePer) {
        Dashboard_Comparison dashboard_comparison = new Dashboard_Comparison();
        dashboard_comparison.setCompareStructure(mChartStructure);
        dashboard_comparison.setMode(mode);
        dashboard_comparison.setFromLabel(ChartStructure.getFormattedString(fromPer, fromMode)[1]);
        dashboard_comparison.setFromMode(fromMode);
        dashboard_comparison.setComparePer(comparePer);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content, dashboard_comparison);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Syncs the buttons and period text with fromLabel on every resume. The cast below
        // requires an AppCompatActivity host.
        validateBtn();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Drilled-Down Dashboard");
    }

    private void validateBtn() {
        // If fromLabel is not among the labels, indexOf gives -1 and nothing is changed: the
        // buttons, text and _currentIdx keep their previous state. With 12 labels, index 0 hides
        // prev and index 11 hides next.
        int currentIdx = mDashboardOwner.getChartStructure().getLabels().indexOf(fromLabel);
        if (currentIdx >= 0 && currentIdx < mDashboardOwner.getChartStructure().getLabels().size()) {
            prevBtn.setVisibility(currentIdx == 0 ? View.INVISIBLE : View.VISIBLE);
            nextBtn.setVisibility(currentIdx == mDashboardOwner.getChartStructure().getLabels().size() - 1 ? View.INVISIBLE : View.VISIBLE);
            _currentIdx = currentIdx;
            // Shows the full label at the same index as the short label.
            perTV.setText(mDashboardOwner.getChartStructure().getFullLabels().get(currentIdx));
        }
    }

    @Override
    public Boolean isRootOwner() {
        return false;
    }

    public void setDashboardOwner(UtilityMethod.IDashboardOwner dashboardOwner) {
        mDashboardOwner = dashboardOwner;
    }

    /**
     * Stores the mode and, once the view exists, recomputes dates and reloads at once; before
     * that, only the value is kept.
     */
    public void setMode(String _mode) {
        this.mode = _mode;
        if (createdComplete) {
            calculateNewStartEndDate(fromPer, fromMode);
            reloadData();
        }
    }

    public void setFromPer(String fromPer) {
        this.fromPer = fromPer;
    }

    public void setFromMode(String fromMode) {
        this.fromMode = fromMode;
    }

    /**
     * Resyncs the buttons immediately once the view exists; otherwise onResume does it later.
     */
    public void setFromLabel(String fromLabel) {
        this.fromLabel = fromLabel;
        if (createdComplete) {
            validateBtn();
        }
    }

    @Override
    protected String getCurrentModeText() {
        String s = "";
        if (mode.equals(ChartStructure.LAST_7_DAYS_MODE)) {
            s = "Last 7 Days";
        } else if (mode.equals(ChartStructure.LAST_12_WEEKS_MODE)) {
            s = "Last 12 Weeks";
        } else if (mode.equals(ChartStructure.YEAR_MODE)) {
            s = "Per Years";
        } else if (mode.equals(ChartStructure.LAST_3_MONTHS_MODE)) {
            s = "Per Months";
        } else if (mode.equals(ChartStructure.WEEK_MODE)) {
            s = "Per Weeks";
        } else if (mode.equals(ChartStructure.DAY_MODE)) {
            s = "Per Days";
        } else if (mode.equals(ChartStructure.HOUR_MODE)) {
            s = "Per Hours";
        }
        s = s + " (" + this.fromLabel + ")";
        return s;
    }

    @Override
    public void reloadData() {
        // Shows the spinner above the chart and updates the heading, then starts the chart request
        // and the text/bar request with the inherited query fields passed positionally.
        chartProgress.setVisibility(View.VISIBLE);
        chartProgress.bringToFront();
        currentModeTv.setText(getCurrentModeText());
        String[] params = {mode, startDate, endDate, gran, numRand, startStr, extra, testKey};
        GetChartData getChartData = new GetChartData(this);
        getChartData.execute(params);
        GetTextAndBarData mGetTextAndBarData = new GetTextAndBarData(this);
        mGetTextAndBarData.execute(startDate, endDate);
        // Runs right away without waiting for either download, and works from the parent
        // structure, not from the reloaded data.
        validateBtn();
    }
}
