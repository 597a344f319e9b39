/*
 * Shows a comparison between a chart structure handed in through setCompareStructure and one
 * freshly downloaded for the current mode and dates. Callers store mode, comparePer, fromMode and
 * fromLabel through the setters. onViewCreated then builds three percentage labels, three two-row
 * bar lists and a grouped bar chart, and works out the request dates. onResume, and any setMode
 * after creation, start GetChartData, whose onChartDataReady callback fills the labels, lists and
 * chart. That callback reads compareStructure, so it must be set before a download finishes.
 */
package work.paybox.paybox_android;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

import work.paybox.paybox_android.Utility.CustomMarkerView;
import work.paybox.paybox_android.Utility.CustomXAxisValueFormatter;
import work.paybox.paybox_android.Utility.CustomYAxisValueFormatter;
import work.paybox.paybox_android.Utility.UtilityMethod;
import work.paybox.paybox_android.adapter.BarComparisonAdapter;
import work.paybox.paybox_android.api.GetChartData;
import work.paybox.paybox_android.api.GetRawData;
import work.paybox.paybox_android.model.ChartStructure;
import work.paybox.paybox_android.model.ChartStructureInnerItem;
import work.paybox.paybox_android.model.TextAndBar;

public class Dashboard_Comparison extends Fragment implements GetChartData.OnChartDataReady {
    /**
     * Passed as the last two arguments of every TextAndBar row built in calculateGrossPercentage.
     */
    static final int bgColor = Color.parseColor("#F7F7F7");
    static final int progressColor = Color.parseColor("#3498db");
    // Views
    private TextView titleTV;
    private TextView percentTV;
    private TextView salesPercentTV;
    private TextView avgSalesPercentTV;
    private ListView grossList;
    private BarComparisonAdapter grossAdapter;
    private ListView salesList;
    private BarComparisonAdapter salesAdapter;
    private ListView avgSalesList;
    private BarComparisonAdapter avgSalesAdapter;
    /**
     * These lists are handed to the adapters in onViewCreated; calculateGrossPercentage clears and
     * refills them in place, then calls notifyDataSetChanged so the ListViews redraw.
     */
    private List<TextAndBar> grossTextAndBarList = new ArrayList<>();
    private List<TextAndBar> salesTextAndBarList = new ArrayList<>();
    private List<TextAndBar> avgSalesTextAndBarList = new ArrayList<>();


    private BarChart barChart;
    /**
     * The request fields below are filled by calculateNewStartEndDate and passed to GetChartData
     * in reloadData; they stay null until a calculation succeeds.
     */
    private String startDate;
    private String endDate;
    private String gran;
    private String startStr;
    private String extra;
    private String numRand;
    private String testKey;

    /**
     * Last successful download; compareStructure is the caller's baseline that it is compared
     * against.
     */
    private ChartStructure mChartStructure;
    private ChartStructure compareStructure;
    private String mode;
    /**
     * Becomes true at the end of onViewCreated; until then setMode only stores the mode and does
     * not touch views.
     */
    private Boolean createdComplete = false;
    private String comparePer = "";
    private String fromMode = "";
    private String fromLabel = "";

    public Dashboard_Comparison() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dashboard_comparison, container, false);
        setHasOptionsMenu(false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Percent
        percentTV = view.findViewById(R.id.grossPercent);
        percentTV.setText("");
        salesPercentTV = view.findViewById(R.id.salesPercent);
        salesPercentTV.setText("");
        avgSalesPercentTV = view.findViewById(R.id.avgSalesPercent);
        avgSalesPercentTV.setText("");

        // Gross
        grossList = view.findViewById(R.id.grossList);
        // The last constructor argument is true for the gross and average lists and false for the
        // sales list.
        grossAdapter = new BarComparisonAdapter(getContext(), R.layout.text_and_bar_row, grossTextAndBarList, true);
        grossList.setAdapter(grossAdapter);

        // Sales
        salesList = view.findViewById(R.id.salesList);
        salesAdapter = new BarComparisonAdapter(getContext(), R.layout.text_and_bar_row, salesTextAndBarList, false);
        salesList.setAdapter(salesAdapter);

        // Avg sales
        avgSalesList = view.findViewById(R.id.avgSalesList);
        avgSalesAdapter = new BarComparisonAdapter(getContext(), R.layout.text_and_bar_row, avgSalesTextAndBarList, true);
        avgSalesList.setAdapter(avgSalesAdapter);


        // Bar chart
        barChart = view.findViewById(R.id.compareBarChart);
        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(true);
        barChart.setMaxVisibleValueCount(60);
        barChart.setPinchZoom(false);
        barChart.setDrawGridBackground(false);
        Description description = barChart.getDescription();
        description.setEnabled(false);
        barChart.setScaleEnabled(false);
        // Created with no labels; onChartDataReady fetches this instance back from the axis and
        // casts it to set labels, so the x axis must keep a CustomXAxisValueFormatter.
        CustomXAxisValueFormatter xAxisFormat = new CustomXAxisValueFormatter("", "", null);
        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(xAxisFormat);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(ColorTemplate.rgb("#333333"));
        CustomYAxisValueFormatter customYAxisValueFormatter = new CustomYAxisValueFormatter("฿", "");
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setDrawAxisLine(false);
        // Bars start at zero, so their heights compare totals directly.
        leftAxis.setAxisMinimum(0);
        leftAxis.setValueFormatter(customYAxisValueFormatter);
        leftAxis.setTextColor(ColorTemplate.rgb("#333333"));
        Legend l = barChart.getLegend();
        l.setEnabled(false);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setEnabled(false);

        // The marker gets the same two formatters as the axes, so label changes made in
        // onChartDataReady also reach it.
        CustomMarkerView mv = new CustomMarkerView(getContext(), xAxisFormat, customYAxisValueFormatter);
        mv.setFloorX(true);
        mv.setChartView(barChart);
        barChart.setMarker(mv);

        // Set before the date calculation so any later setMode recalculates and reloads at once.
        // No reload happens here; onResume does that.
        createdComplete = true;
        calculateNewStartEndDate(comparePer, fromMode);
    }


    /**
     * Copies the values from UtilityMethod.getStartEndDateFromModePer into the request fields in
     * the order noted below. If the list has fewer than three entries, the fields keep their
     * previous values.
     */
    protected void calculateNewStartEndDate(String comparePer, String fromMode) {
        ArrayList<String> dateModeData = UtilityMethod.getStartEndDateFromModePer(mode, comparePer, fromMode);
        if (dateModeData.size() >= 3) {
            //[startDate, endDate, gran, numRand, startStr, extra, testKey]
            startDate = dateModeData.get(0);
            endDate = dateModeData.get(1);
            gran = dateModeData.get(2);
            numRand = dateModeData.get(3);
            startStr = dateModeData.get(4);
            extra = dateModeData.get(5);
            testKey = dateModeData.get(6);
        }
    }

    /**
     * Once onViewCreated has run, the dates are worked out again for the new mode and reloaded;
     * earlier calls just store the mode, which is then used when the view is created and when
     * the fragment resumes.
     */
    public void setMode(String mode) {
        this.mode = mode;
        if (createdComplete) {
            calculateNewStartEndDate(comparePer, fromMode);
            reloadData();
        }
    }

    /**
     * Only stores the value; it takes effect on the next onViewCreated or setMode call.
     * setFromMode and setFromLabel behave the same way.
     */
    public void setComparePer(String comparePer) {
        this.comparePer = comparePer;
    }

    public void setFromMode(String fromMode) {
        this.fromMode = fromMode;
    }

    public void setFromLabel(String target) {
        this.fromLabel = target;
    }


    /**
     * Every resume starts a new download, so returning to the fragment refreshes the comparison
     * with the currently stored dates.
     */
    @Override
    public void onResume() {
        super.onResume();
        (((AppCompatActivity) getActivity())).getSupportActionBar().setTitle("Sales Comparisons");
        reloadData();
    }

    public void setCompareStructure(ChartStructure compareStructure) {
        this.compareStructure = compareStructure;
    }

    /**
     * Runs asynchronously. The argument order has to match what GetChartData expects, and the
     * result comes back through onChartDataReady.
     */
    public void reloadData() {
        new GetChartData(this).execute(mode, startDate, endDate, gran, numRand, startStr, extra, testKey);
    }

    /**
     * The label is just the index as text ("0" or "1"); the chart legend is disabled.
     */
    private BarDataSet getNewBarDataSet(ArrayList<BarEntry> values, int id, int color) {
        BarDataSet set1;
        set1 = new BarDataSet(values, String.valueOf(id));

        set1.setDrawIcons(false);
        set1.setColor(color);
        return set1;
    }

    /**
     * Each item becomes one bar at x = its index, with y parsed from the getSum string. For
     * example, sums "120.5" and "80" give entries (0, 120.5) and (1, 80). A sum Float.valueOf
     * cannot parse throws NumberFormatException.
     */
    private ArrayList<BarEntry> getBarEntries(ArrayList<ChartStructureInnerItem> items) {
        ArrayList<BarEntry> yVals;
        yVals = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ChartStructureInnerItem currentX = items.get(i);
            float val = Float.valueOf(currentX.getSum());
            yVals.add(new BarEntry(i, val));
        }
        return yVals;
    }

    /**
     * Despite the names, the from values are read from toStructure and the to values from
     * fromStructure. With the call in onChartDataReady, from is the fresh download and to is
     * compareStructure. The averages divide by item count, so a structure with no items gives
     * Infinity or NaN.
     */
    private void calculateGrossPercentage(ChartStructure fromStructure, ChartStructure toStructure) {
        double fromGrossSales = toStructure.getSumValue();
        double fromGrossAvgSales = fromGrossSales / toStructure.getItems().size();
        int fromSales = toStructure.getSumCount();

        double toGrossSales = fromStructure.getSumValue();
        double toGrossAvgSales = toGrossSales / fromStructure.getItems().size();
        int toSales = fromStructure.getSumCount();

        //Set Percent text
        String text = getDiffPercentText(fromGrossSales, toGrossSales);
        // Html.fromHtml turns the font tag from getDiffPercentText into a colored span.
        this.percentTV.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);

        text = getDiffPercentText(fromSales, toSales);
        this.salesPercentTV.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);

        text = getDiffPercentText(fromGrossAvgSales, toGrossAvgSales);
        this.avgSalesPercentTV.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);


        //Set gross text
        grossTextAndBarList.clear();

        // Both rows receive the larger of the two totals as their shared second argument and their
        // own total as the third. For example, with a baseline of 500 and a fresh total of 400,
        // both rows get 500, the fromLabel row gets 500 and the second row gets 400.
        TextAndBar fromBar = new TextAndBar(
                fromLabel,
                (float) Math.max(fromGrossSales, toGrossSales),
                (float) toGrossSales,
                bgColor,
                progressColor
        );
        grossTextAndBarList.add(fromBar);

        // The second row is labelled by the comparison period from
        // ChartStructure.getFormattedString and shows the freshly downloaded total.
        TextAndBar toBar = new TextAndBar(
                ChartStructure.getFormattedString(comparePer, fromMode)[1],
                (float) Math.max(fromGrossSales, toGrossSales),
                (float) fromGrossSales,
                bgColor,
                progressColor
        );
        grossTextAndBarList.add(toBar);
        grossAdapter.notifyDataSetChanged();

        //Set sales text
        salesTextAndBarList.clear();
        // Sale counts are ints here; Math.max picks the larger count before it is widened to the
        // row's numeric type.
        fromBar = new TextAndBar(
                fromLabel,
                Math.max(fromSales, toSales),
                toSales,
                bgColor,
                progressColor
        );
        salesTextAndBarList.add(fromBar);

        toBar = new TextAndBar(
                ChartStructure.getFormattedString(comparePer, fromMode)[1],
                Math.max(fromSales, toSales),
                fromSales,
                bgColor,
                progressColor
        );
        salesTextAndBarList.add(toBar);
        salesAdapter.notifyDataSetChanged();


        //Set avg sales text
        avgSalesTextAndBarList.clear();
        fromBar = new TextAndBar(
                fromLabel,
                (float) Math.max(fromGrossAvgSales, toGrossAvgSales),
                (float) toGrossAvgSales,
                bgColor,
                progressColor
        );
        avgSalesTextAndBarList.add(fromBar);

        toBar = new TextAndBar(
                ChartStructure.getFormattedString(comparePer, fromMode)[1],
                (float) Math.max(fromGrossAvgSales, toGrossAvgSales),
                (float) fromGrossAvgSales,
                bgColor,
                progressColor
        );
        avgSalesTextAndBarList.add(toBar);
        avgSalesAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a colored signed percentage relative to fromValue. For example, from 400 to 500: diff
     * 100, percent 25, green, "+25.00%". From 500 to 400: diff -100, percent 20, red, "-20.00%".
     * Equal values give "+0.00%". A fromValue of 0 divides by zero and formats Infinity or NaN.
     * String.format uses the default locale, so the decimal separator can vary.
     */
    private String getDiffPercentText(double fromValue, double toValue) {
        double diff = toValue - fromValue;
        double percent = Math.abs((diff / fromValue * 100));
        String color = "#00cc00";
        if (diff < 0) {
            color = "#ff1a1a";
        }
        String text = "<font color='" + color + "'>";
        if (diff >= 0) {
            text += "+";
        } else {
            text += "-";
        }
        text += String.format("%.2f", percent);
        text += "%</font>";
        return text;
    }

    @Override
    public void onChartDataReady(ChartStructure chartStructure, GetRawData.DownloadStatus status) {
        // Any other status is ignored, leaving the labels, lists and chart as they were.
        if (status == GetRawData.DownloadStatus.OK) {
            this.mChartStructure = chartStructure;
            calculateGrossPercentage(compareStructure, this.mChartStructure);
            int color1 = ColorTemplate.rgb("#3498db");
            int color2 = ColorTemplate.rgb("#93c8ec");
            // The baseline becomes data set 0 in the darker color, and the fresh data becomes data
            // set 1 in the lighter color.
            ArrayList<ChartStructureInnerItem> oldItems = compareStructure.getItems();
            ArrayList<BarEntry> oldY = getBarEntries(oldItems);

            ArrayList<ChartStructureInnerItem> newItems = this.mChartStructure.getItems();
            ArrayList<BarEntry> newY = getBarEntries(newItems);

            // The longer of the two series sets the x-axis range and label count.
            int maxSize = Math.max(oldItems.size(), newItems.size());

            CustomXAxisValueFormatter customXAxisValueFormatter = (CustomXAxisValueFormatter) barChart.getXAxis().getValueFormatter();

            ArrayList<String> xLabels;
            // Hour mode reuses the baseline's own labels. Other modes number positions from one
            // with two digits; for example, maxSize 3 gives "01", "02", "03".
            if (ChartStructure.HOUR_MODE.equals(mode)) {
                xLabels = compareStructure.getLabels();
            } else {
                xLabels = new ArrayList<>();
                for (int i = 0; i < maxSize; i++) {
                    String label = String.format("%02d", (i + 1));
                    xLabels.add(label);
                }
            }
            customXAxisValueFormatter.setmLabels(xLabels);
            // On later loads the existing data sets get new values in place, and both the data and
            // the chart are told of the change instead of building new objects.
            if (barChart.getData() != null &&
                    barChart.getData().getDataSetCount() >= 1) {
                ((BarDataSet) barChart.getData().getDataSetByIndex(0)).setValues(oldY);
                ((BarDataSet) barChart.getData().getDataSetByIndex(1)).setValues(newY);
                barChart.getData().notifyDataChanged();
                barChart.notifyDataSetChanged();

            } else {
                BarDataSet set1 = getNewBarDataSet(oldY, 0, color1);
                BarDataSet set2 = getNewBarDataSet(newY, 1, color2);

                ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                dataSets.add(set1);
                dataSets.add(set2);

                BarData data = new BarData(dataSets);
                data.setValueTextSize(10f);
                data.setDrawValues(false);
                data.setBarWidth(0.4f);

                barChart.setData(data);
            }
            // This width overrides the 0.4 set on creation, on every load. For two bars per group,
            // (0.45 + 0.02) * 2 + 0.06 = 1.0, so each group spans exactly one x unit.
            barChart.getBarData().setBarWidth(0.45f);
            // With groups starting at 0 and each one unit wide, group i covers [i, i+1]. A maximum
            // of maxSize therefore fits every group, and centered labels sit under each pair.
            barChart.getXAxis().setAxisMinimum(0f);
            barChart.getXAxis().setAxisMaximum(maxSize);
            barChart.getXAxis().setCenterAxisLabels(true);
            float groupSpace = 0.06f;
            float barSpace = 0.02f;
            // groupBars repositions both data sets side by side from x = 0, which overrides the
            // plain indices given by getBarEntries.
            barChart.groupBars(0f, groupSpace, barSpace);

            barChart.invalidate();
            // Each successful load replays the entry animation.
            barChart.animateXY(400, 400);
        }
    }
}
