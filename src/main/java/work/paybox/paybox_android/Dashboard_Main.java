/*
 * Builds a sales dashboard screen: it sets up a line chart, a category list and a two-thumb range
 * slider, turns the chosen mode and slider positions into a start/end date window, and fetches
 * chart and category data asynchronously through GetChartData and GetTextAndBarData, whose
 * callbacks fill the views. Mode, the date strings, the matching Date fields and the slider bounds
 * are shared state that every step reads or rewrites. Order matters: validateSliderLayoutState
 * must set the slider bounds before calculateNewStartEndDate reads the thumbs, and
 * validateTextRange then reads the Date fields it produced. onResume runs the fetch. A long press
 * drills down into Dashboard_Sub with a finer mode, and the category icon opens
 * DashboardDetailFragment for the current window.
 */
package work.paybox.paybox_android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointD;

import io.apptik.widget.MultiSlider;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import work.paybox.paybox_android.Listener.ChartGestureListener;
import work.paybox.paybox_android.Utility.CustomMarkerView;
import work.paybox.paybox_android.Utility.CustomXAxisValueFormatter;
import work.paybox.paybox_android.Utility.CustomYAxisValueFormatter;
import work.paybox.paybox_android.Utility.UtilityMethod;
import work.paybox.paybox_android.adapter.TextAndBarAdapter;
import work.paybox.paybox_android.api.GetChartData;
import work.paybox.paybox_android.api.GetRawData;
import work.paybox.paybox_android.api.GetTextAndBarData;
import work.paybox.paybox_android.model.ChartStructure;
import work.paybox.paybox_android.model.ChartStructureInnerItem;
import work.paybox.paybox_android.model.TextAndBar;

/**
 * Acts as the receiver for both data tasks, chart gestures, slider events and clicks, so all
 * results come back to this one object; the protected flags are read in onCreateView and
 * onViewCreated, so they must be set before the view is created.
 */
public class Dashboard_Main extends Fragment implements GetChartData.OnChartDataReady,
        GetTextAndBarData.OnDataReady,
        ChartGestureListener.OnChartGestureCallback,
        UtilityMethod.IDashboardOwner,
        View.OnClickListener, MultiSlider.OnThumbValueChangeListener, MultiSlider.OnTrackingChangeListener {
    private static final String TAG = "Dashboard_Main";

    /**
     * Money format with grouping and two decimals, e.g. 1234567.5 becomes 1,234,567.50; mIntFormat
     * groups whole counts only.
     */
    private DecimalFormat mDecimalFormat;
    private DecimalFormat mIntFormat;

    private TextView grossTv;
    private TextView salesTv;
    private TextView avgSalesTv;
    protected TextView currentModeTv;
    protected ProgressBar chartProgress;
    private ImageView ivToCategoryDetail;
    private RecyclerView rvCategory;

    private TextAndBarAdapter tbAdaper;
    private LineChart lineChart;

    /**
     * Decides whether the options menu appears, unless compareEnable forces it on.
     */
    protected Boolean hasMenu = true;
    protected ConstraintLayout bottomLayout;
    /**
     * When false, the bottom toolbar is hidden in onViewCreated.
     */
    protected Boolean bottomBarEnable = false;
    /**
     * Picks which of the two menu resources is inflated and forces the options menu on.
     */
    protected Boolean compareEnable = false;

    /**
     * Holds the last chart result that arrived with status OK; onLongPressed reads its items and
     * labels to pick the drill-down period.
     */
    protected ChartStructure mChartStructure;

    protected String mode = ChartStructure.HOUR_MODE;
    /**
     * The default path of calculateNewStartEndDate formats these as yyyy-MM-dd'T'HH:mm:ss in local
     * time, with no milliseconds.
     */
    protected String startDate;
    protected String endDate;
    protected String gran;
    /**
     * numRand, startStr, extra and testKey are assigned only on the period path of
     * calculateNewStartEndDate; the default path never sets them, so they go to GetChartData as
     * whatever that path last stored, or null.
     */
    protected String numRand;
    protected String startStr;
    protected String extra;
    protected String testKey;

    protected MultiSlider slider;
    protected ConstraintLayout sliderLayout;
    protected TextView sliderStartTv;
    protected TextView sliderEndTv;

    /**
     * Prefixed to the gross and average texts and handed to the y-axis formatter.
     */
    private String unit = "฿";

    /**
     * Date forms of the window, kept so validateTextRange can format them per mode.
     */
    private Date date_startDate;
    private Date date_endDate;

    /**
     * Window length in slider units; sliderEndDate is the slider maximum and sliderStartDate is
     * that maximum minus the window, e.g. 31 - 7 = 24 in last-7-days mode.
     */
    private int sliderRange;
    private int sliderStartDate;
    private int sliderEndDate;

    @Override
    public ChartStructure getChartStructure() {
        return mChartStructure;
    }

    /**
     * Always reports this fragment as the root owner.
     */
    @Override
    public Boolean isRootOwner() {
        return true;
    }

    //region Life Cycle

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false so the layout is not attached here; the fragment manager attaches the
        // returned view.
        View view = inflater.inflate(R.layout.fragment_dashboard_main_new, container, false);

        if(compareEnable) {
            setHasOptionsMenu(true);
        } else
            setHasOptionsMenu(hasMenu);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clears existing items first so that only one of the two dashboard menus is shown.
        menu.clear();

        if(compareEnable)
            getActivity().getMenuInflater().inflate(R.menu.menu_dashboard_compare, menu);
        else
            getActivity().getMenuInflater().inflate(R.menu.menu_dashboard, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Kept so that picking the mode already shown skips the recompute and fetch below.
        String oldMode = mode;

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.today:
                mode = ChartStructure.HOUR_MODE;
                break;
            case R.id.last_7_days:
                mode = ChartStructure.LAST_7_DAYS_MODE;
                break;
            case R.id.last_12_weeks:
                mode = ChartStructure.LAST_12_WEEKS_MODE;
                break;
            case R.id.monthly:
                mode = ChartStructure.LAST_3_MONTHS_MODE;
                break;
            // Compare is handed off and returns early, so it never reaches the reload block.
            case R.id.compare:

                gotoCompareMode();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

        if(mode != oldMode) {
            // Slider bounds are reset before the dates are computed, because the non-hour path
            // reads the thumb values.
            validateSliderLayoutState();
            calculateNewStartEndDate("", "");
            validateTextRange();
            reloadData();
        }

        return true;
    }

    /**
     * Computes the fetch window in one of two ways: from a given period, through UtilityMethod, or
     * from the current time and the slider thumbs.
     */
    protected void calculateNewStartEndDate(String fromPer, String toPer){

        if (fromPer!="")
        {
            // The returned list is read by index as start, end, granularity, numRand, startStr,
            // extra and testKey.
            ArrayList<String> start_end = UtilityMethod.getStartEndDateFromModePer(mode, fromPer, toPer);
            if(start_end.size() >= 3) {
                startDate = start_end.get(0);
                endDate = start_end.get(1);

                gran = start_end.get(2);
                numRand = start_end.get(3);
                startStr = start_end.get(4);
                extra = start_end.get(5);
                testKey = start_end.get(6);

            }
        }
        else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            Date d = new Date();
            // Day, week and month granularities fall through to the slider-based computation
            // below.
            if (mode.equals(ChartStructure.LAST_7_DAYS_MODE)) {
                gran = "day";
            } else if (mode.equals(ChartStructure.LAST_12_WEEKS_MODE)) {
                gran = "week";
            } else if (mode.equals(ChartStructure.LAST_3_MONTHS_MODE)) {
                gran = "month";
            }else {
                currentModeTv.setText(UtilityMethod.convertRangeFormat(mode,d));
                gran = "hour";
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(d);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                date_startDate = calendar.getTime();
                startDate = sdf.format(date_startDate);

                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);

                date_endDate = calendar.getTime();
                endDate = sdf.format(date_endDate);

                return;
            }

            // With the defaults set by validateSliderLayoutState, e.g. thumbs 24 and 31 in
            // last-7-days mode, both offsets passed below are 0. Moving the end thumb to 29 passes
            // -2.
            int startValue = slider.getThumb(0).getValue();
            int endValue = slider.getThumb(1).getValue();

            // The start is offset from a reference sliderRange units before now, while the end is
            // offset from now itself.
            Date lastNDate = UtilityMethod.getDateFromDiff(mode, -sliderRange, d);

            date_endDate = UtilityMethod.getDateFromDiff(mode, endValue - sliderEndDate, d);
            date_startDate = UtilityMethod.getDateFromDiff(mode, startValue - sliderStartDate, lastNDate);

            startDate = sdf.format(date_startDate);
            endDate = sdf.format(date_endDate);


        }


    }
    /**
     * Maps each mode constant to a display label and returns an empty string for any other mode.
     */
    protected String getCurrentModeText(){
        if(mode.equals(ChartStructure.LAST_7_DAYS_MODE)) return "Last 7 Days";
        if(mode.equals(ChartStructure.LAST_12_WEEKS_MODE)) return "Last 12 Weeks";
        if(mode.equals(ChartStructure.YEAR_MODE)) return "Per Years";
        if(mode.equals(ChartStructure.LAST_3_MONTHS_MODE)) return "Per Months";
        if(mode.equals(ChartStructure.WEEK_MODE)) return "Per Weeks";
        if(mode.equals(ChartStructure.DAY_MODE)) return "Per Days";
        if(mode.equals(ChartStructure.HOUR_MODE)) return "Per Hours";
        return "";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDecimalFormat = new DecimalFormat("###,###,###,##0.00");
        mIntFormat = new DecimalFormat("###,###,###,##0");

        grossTv = view.findViewById(R.id.grossText);
        salesTv = view.findViewById(R.id.salesText);
        avgSalesTv = view.findViewById(R.id.avgSalesText);
        currentModeTv = view.findViewById(R.id.currentMode);
        chartProgress = view.findViewById(R.id.chartProgress);

        ivToCategoryDetail = view.findViewById(R.id.ivToCategoryDetail);
        ivToCategoryDetail.setOnClickListener(this);

        //setup category list
        rvCategory = view.findViewById(R.id.rvCategory);
        // Starts with no list; onDataReady supplies rows through setNewList.
        tbAdaper = new TextAndBarAdapter(null);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCategory.setLayoutManager(layoutManager);
        rvCategory.setItemAnimator(new DefaultItemAnimator());
        rvCategory.setAdapter(tbAdaper);

        lineChart = view.findViewById(R.id.compareBarChart);
        lineChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        lineChart.setPinchZoom(false);

        lineChart.setDrawGridBackground(false);

        lineChart.getDescription().setEnabled(false);

        lineChart.setScaleEnabled(false);

        // This formatter instance is shared with the marker view and later fetched back by a cast
        // in onChartDataReady to receive labels, so the x-axis formatter must stay a
        // CustomXAxisValueFormatter.
        CustomXAxisValueFormatter xAxisFormat = new CustomXAxisValueFormatter("","",null);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(xAxisFormat);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A granularity of 1 keeps one x label per entry index, matching the integer x values
        // built in onChartDataReady.
        xAxis.setGranularity(1.0f);
        xAxis.setTextColor(ColorTemplate.rgb("#333333"));

        CustomYAxisValueFormatter defaultYFormat = new CustomYAxisValueFormatter(unit,"");

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawAxisLine(false);
        // Anchors the value axis at zero so the filled area starts from the baseline.
        leftAxis.setAxisMinimum(0);
        leftAxis.setValueFormatter(defaultYFormat);
        leftAxis.setTextColor(ColorTemplate.rgb("#333333"));

        lineChart.getLegend().setEnabled(false);

        lineChart.getAxisRight().setEnabled(false);


        // Uses the same formatters as the axes, so marker text matches the axis labels.
        CustomMarkerView markerView = new CustomMarkerView(getContext(),xAxisFormat,defaultYFormat);
        markerView.setChartView(lineChart);
        lineChart.setMarker(markerView);

        // Routes chart gestures back to this fragment, including the long press handled in
        // onLongPressed.
        ChartGestureListener cgl = new ChartGestureListener(this);
        lineChart.setOnChartGestureListener(cgl);

        bottomLayout = view.findViewById(R.id.toolbarLayout);
        if(!bottomBarEnable) {
            bottomLayout.setVisibility(View.GONE);
        }

        if(compareEnable){

        }

        sliderLayout = view.findViewById(R.id.sliderLayout);
        slider = view.findViewById(R.id.seekBar);
        // Thumb moves recompute the window and its text, while releasing a thumb triggers the
        // fetch, so dragging does not start a request at every step.
        slider.setOnThumbValueChangeListener(this);
        slider.setOnTrackingChangeListener(this);


        // Initial window and text only; the first fetch happens in onResume, which follows view
        // creation.
        validateSliderLayoutState();
        calculateNewStartEndDate("","");
        validateTextRange();
    }

    /**
     * Sets slider bounds per mode: 7 days gives 1..31 with window 7, 12 weeks gives 1..36 with
     * window 12, and 3 months gives 1..12 with window 3. In every case the thumbs are placed on
     * the last window, e.g. 24..36 for weeks. Any other mode hides the slider and leaves the range
     * fields unchanged.
     */
    protected void validateSliderLayoutState(){
        Boolean enable = false;
        int min = 0;
        int max = 0;
        int _sliderRange = 0;
        if(mode.equals(ChartStructure.LAST_7_DAYS_MODE))
        {
            enable = true;
            min = 1;
            max = 31;
            _sliderRange = 7;
        }
        if(mode.equals(ChartStructure.LAST_12_WEEKS_MODE))
        {
            enable = true;
            min = 1;
            max = 12+24;
            _sliderRange = 12;
        }
        if(mode.equals(ChartStructure.LAST_3_MONTHS_MODE))
        {
            enable = true;
            min = 1;
            max = 3+9;
            _sliderRange = 3;
        }



        sliderLayout.setVisibility(enable?View.VISIBLE:View.GONE);

        if(enable){
            sliderRange = _sliderRange;
            sliderEndDate = max;
            sliderStartDate = sliderEndDate - sliderRange;

            slider.setMin(min);
            slider.setMax(max);

            slider.getThumb(0).setValue(sliderStartDate);
            slider.getThumb(1).setValue(sliderEndDate);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches on every resume, including a return from a back-stack drill-down or detail
        // screen.
        reloadData();

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Dashboard");
    }

    //endregion

    public void reloadData(){
        //start progress
        chartProgress.setVisibility(View.VISIBLE);
        // Brings the spinner above the chart while loading. Only the chart callback hides it
        // again.
        chartProgress.bringToFront();

        // The two requests run independently, and either callback may arrive first.
        new GetChartData(this)
                .execute(mode,startDate,endDate,gran,numRand,startStr,extra,testKey);

        new GetTextAndBarData(this)
                .execute(startDate,endDate);

        // Refreshes the range text from the Date fields computed for this fetch.
        validateTextRange();

    }

    private BarDataSet getNewBarDataSet(ArrayList<BarEntry> entries,int id, int color) {

        BarDataSet set = new BarDataSet(entries, String.valueOf(id));
        set.setDrawIcons(false);
        set.setColor(color);
        return set;

    }

    /**
     * Ignores its argument and returns 31 entries with x from 0 to 30, because the bound 30 + 0 +
     * 1 makes the last x 30. Each y is random in [0, 301).
     */
    private ArrayList<BarEntry> getListFromData(String data){
        ArrayList<BarEntry> entries = new ArrayList<>();

        for(float i = 0.0f; i < 30 + 0.0f + 1; i++) {
            entries.add(new BarEntry(i, (float) (Math.random() * 301)));
        }

        return entries;
    }

    /**
     * Styles a filled line in one colour; a fill alpha of 85 out of 255 keeps the area translucent
     * under the line.
     */
    private LineDataSet getNewLineDataSet(ArrayList<Entry> entries,int id, int color) {

        LineDataSet set = new LineDataSet(entries, String.valueOf(id));
        set.setDrawIcons(false);
        set.setColor(color);
        set.setCircleColor(color);
        set.setLineWidth(2f);
        set.setCircleRadius(3f);
        set.setFillAlpha(85);
        set.setFillColor(color);
        set.setDrawFilled(true);
        set.setDrawCircleHole(false);

        return set;

    }

    @Override
    public void onChartDataReady(ChartStructure cs, GetRawData.DownloadStatus status) {
        // The spinner is hidden whatever the status; on failure the previous chart and
        // mChartStructure stay as they were.
        chartProgress.setVisibility(View.GONE);

        if(status == GetRawData.DownloadStatus.OK){
            mChartStructure = cs;

            // The average is per chart item, i.e. per time bucket, not per sale. For example, a
            // sum of 1500 over 25 items shows 60.00. An empty item list keeps 0 and avoids
            // dividing by zero.
            double avg = 0;
            if(cs.getItems().size()>0)
                avg = (cs.getSumValue()/cs.getItems().size());
            int sales = cs.getSumCount();
            double gross = cs.getSumValue();

            grossTv.setText(unit+mDecimalFormat.format(gross));
            salesTv.setText(mIntFormat.format(sales));
            avgSalesTv.setText(unit+mDecimalFormat.format(avg));

            int tealColor = ColorTemplate.rgb("#3498db");


            ArrayList<ChartStructureInnerItem> dataItems = cs.getItems();
            ArrayList<Entry> displayData = new ArrayList<>();
            ArrayList<String> hours = cs.getLabels();

            // Uses the item position as x, so labels from cs.getLabels line up through the x-axis
            // formatter by index.
            for(int i=0; i <dataItems.size();i++){
                Float value = Float.valueOf(dataItems.get(i).getSum());
                displayData.add(new Entry(i,value.floatValue()));
            }

            CustomXAxisValueFormatter xAxisFormat = ((CustomXAxisValueFormatter)lineChart.getXAxis().getValueFormatter());
            xAxisFormat.setmLabels(hours);

            // Reuses the existing data set when one exists. Both notify calls are needed so the
            // data and the chart recompute their ranges for the new values.
            if (lineChart.getData() != null &&
                    lineChart.getData().getDataSetCount() >= 1) {
                LineDataSet dataSet1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
                dataSet1.setValues(displayData);

                lineChart.getData().notifyDataChanged();
                lineChart.notifyDataSetChanged();
            }
            else {
                // The first successful load builds the data set with values hidden, leaving the
                // marker view to show them.
                LineDataSet set1 = getNewLineDataSet(displayData,0,tealColor);

                LineData data = new LineData(set1);
                data.setValueTextColor(Color.WHITE);
                data.setValueTextSize(9f);
                data.setDrawValues(false);

                lineChart.setData(data);
            }

            lineChart.invalidate();
            // Redraws, then animates both axes over 400 ms.
            lineChart.animateXY(400, 400);
        }
    }

    @Override
    public void onDataReady(List<TextAndBar> data, GetRawData.DownloadStatus status) {

        if(status == GetRawData.DownloadStatus.OK){
            // Replaces the category rows only on success; other statuses keep the current list.
            tbAdaper.setNewList(data);
        }

    }

    @Override
    public void onLongPressed(MotionEvent me) {
        // Hour mode is the finest level, so a long press has nothing to drill into.
        if(mode == ChartStructure.HOUR_MODE)
            return;

        float touchX = me.getX();
        float touchY = me.getY();

        // Converts the touch pixel to chart values, then rounds x to the nearest entry index, e.g.
        // 3.6 becomes item 4. Touches outside the item range are ignored.
        final MPPointD touch = lineChart.getTransformer(YAxis.AxisDependency.LEFT).getValuesByTouchPoint(touchX,touchY);
        Log.d(TAG,"long pressed at: "+touch.x+","+touch.y);

        long i = Math.round(touch.x);

        if(i<0 || i>=mChartStructure.getItems().size())
            return;

        final long pos = i;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Do you want to drill down into "+mChartStructure.getLabels().get((int)pos)).setTitle("Drill Down");
        // Captured so the anonymous listener can hand this fragment to the sub-dashboard as its
        // owner.
        final Dashboard_Main dashboardOwner = this;
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Dashboard_Sub dashboard = new Dashboard_Sub();

                        // Drill-down steps one level finer: day or last 7 days goes to hours,
                        // weeks or months go to days, and year goes to last 3 months. Any other
                        // mode leaves newMode empty, so nothing opens.
                        String newMode = "";
                        if(mode.equals(ChartStructure.DAY_MODE) || mode.equals(ChartStructure.LAST_7_DAYS_MODE)){
                            newMode = ChartStructure.HOUR_MODE;
                        }
                        else if(mode.equals(ChartStructure.LAST_3_MONTHS_MODE) ||
                                mode.equals(ChartStructure.WEEK_MODE) ||
                                mode.equals(ChartStructure.LAST_12_WEEKS_MODE)){
                            newMode = ChartStructure.DAY_MODE;
                        }
                        else if(mode.equals(ChartStructure.YEAR_MODE)){
                            newMode = ChartStructure.LAST_3_MONTHS_MODE;
                        }

                        if(!newMode.equals("")) {
                            // Passes the chosen item's time, the current mode and label, and the
                            // target mode. Adding to the back stack lets Back return here, where
                            // onResume reloads.
                            dashboard.setFromPer(mChartStructure.getItems().get((int) pos).getTime());
                            dashboard.setFromMode(mode);
                            dashboard.setFromLabel(mChartStructure.getLabels().get((int) pos));
                            dashboard.setMode(newMode);
                            dashboard.setDashboardOwner(dashboardOwner);
                            getActivity().getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.content, dashboard)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                });
        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    // Leaves everything unchanged; the dialog simply closes.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();
    }

    /**
     * Called by the compare menu item. The body in this class is empty, so that item only consumes
     * the selection unless an override supplies behaviour.
     */
    protected void gotoCompareMode(){

    }

    @Override
    public void onClick(View v) {
        // Opens the category detail for the window currently shown, using the same date strings
        // the last fetch used.
        if(v == ivToCategoryDetail){
            DashboardDetailFragment detail = new DashboardDetailFragment();
            detail.setStartDate(startDate);
            detail.setEndDate(endDate);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, detail)
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {

        // Recomputes dates and text on every thumb move without fetching; the fetch waits for
        // onStopTrackingTouch.
        calculateNewStartEndDate("", "");
        validateTextRange();

    }
    /**
     * Slider modes show start and end formatted per mode joined by " - ", and other modes show the
     * current date formatted for the mode.
     */
    private void validateTextRange(){
        if(mode.equals(ChartStructure.LAST_7_DAYS_MODE)||
                mode.equals(ChartStructure.LAST_12_WEEKS_MODE)||
                mode.equals(ChartStructure.LAST_3_MONTHS_MODE))
        {
            String range = UtilityMethod.convertRangeFormat(mode, date_startDate)+
                    " - "+UtilityMethod.convertRangeFormat(mode, date_endDate);
            currentModeTv.setText(range);
        }
        else {
            String range = UtilityMethod.convertRangeFormat(mode,new Date());
            currentModeTv.setText(range);
        }
    }

    @Override
    public void onStopTrackingTouch(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex) {
        // Fetches once when the user releases a thumb, using the window computed during the drag.
        reloadData();
    }
    @Override
    public void onStartTrackingTouch(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex) {

    }

}
