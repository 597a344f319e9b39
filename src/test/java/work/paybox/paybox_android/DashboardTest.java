/*
 * Checks the dashboard screens (Dashboard_Main, the drilled Dashboard_Sub, Dashboard_Comparison
 * and DashboardDetailFragment) against figures fetched from the server's /mobile/dashboard
 * endpoints for the same range and granularity. Tests drive the UI through menu clicks,
 * MotionEvents built by touch on the slider and the chart, and dialog buttons. waitFor then lets
 * each asynchronous reload arrive before the test compares text views, chart entries and recycler
 * rows with values worked out from the server rows. Expected strings use the same number and date
 * patterns as the screens, so a mismatch shows up as a plain string difference. Dates are taken in
 * UTC. The tall w360dp-h1600dp qualifier gives recyclerRows, which reads only laid-out children,
 * room for every row.
 */
package work.paybox.paybox_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import io.apptik.widget.MultiSlider;
import java.text.DecimalFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import work.paybox.paybox_android.Utility.UtilityMethod;
import work.paybox.paybox_android.model.ChartStructure;

/** The dashboard from the drawer: ranges, slider, drill-down, comparison and category sales. */
@Config(qualifiers = "w360dp-h1600dp")
public class DashboardTest extends ServerTest {
    /**
     * Pattern of grossText and avgSalesText; for example 1234.5 becomes 1,234.50.
     */
    private static final DecimalFormat MONEY = new DecimalFormat("###,###,###,##0.00");
    /**
     * Pattern of perText and of the comparison list labels: two-digit day, full month name,
     * four-digit year.
     */
    private static final DateTimeFormatter FULL_DAY = DateTimeFormatter.ofPattern("dd MMMM yyyy");

    @Test
    public void mainShowsRangeFiguresAcrossModesAndSlider() throws Exception {
        MainActivity main = startMain();
        Dashboard_Main d = openDashboard(main);
        // Today is taken in UTC, the zone in which the expected query dates are built here.
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        assertEquals("Dashboard", main.getSupportActionBar().getTitle().toString());
        // The opening range is today hour by hour, from 00:00:00 to 23:59:59.
        assertFigures(d, "hour", today + "T00:00:00", today + "T23:59:59");

        int[] items = {R.id.last_7_days, R.id.last_12_weeks, R.id.monthly};
        String[] grans = {"day", "week", "month"};
        // Expected starts: 7 days, 12 weeks and 3 months before today, for the day, week and month
        // modes in that order.
        LocalDate[] starts = {today.minusDays(7), today.minusWeeks(12), today.minusMonths(3)};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(grans[i], d.gran);
            // Only the date part of startDate and endDate is compared; the time part is not
            // checked.
            assertEquals(starts[i].toString(), d.startDate.substring(0, 10));
            assertEquals(today.toString(), d.endDate.substring(0, 10));
            assertFigures(d, d.gran, d.startDate, d.endDate);
        }
        shadowOf(main).clickMenuItem(R.id.today);
        // Today mode hides the slider.
        assertEquals(View.GONE, d.getView().findViewById(R.id.sliderLayout).getVisibility());
        assertFigures(d, "hour", today + "T00:00:00", today + "T23:59:59");

        // Last 7 days: thumbs 24 and 31 on 1..31; drag the start thumb to 20, four days earlier.
        shadowOf(main).clickMenuItem(R.id.last_7_days);
        assertFigures(d, "day", d.startDate, d.endDate);
        MultiSlider slider = d.getView().findViewById(R.id.seekBar);
        // r is a 10dp inset at each end of the slider. The track between the insets is split into
        // 30 steps for the values 1..31.
        float r = 10 * main.getResources().getDisplayMetrics().density;
        float step = (slider.getWidth() - 2 * r) / 30;
        ChartStructure before = d.mChartStructure;
        // Touching at r + 23 steps (value 24) grabs the start thumb, and moving to r + 19 steps
        // puts it on 20.
        slider.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, r + 23 * step, 5));
        slider.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, r + 19 * step, 5));
        idle();
        assertEquals(20, slider.getThumb(0).getValue());
        // While the finger is down, the chart data stays the same object, so nothing has reloaded.
        assertSame("no reload while dragging", before, d.mChartStructure);
        slider.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, r + 19 * step, 5));
        // After ACTION_UP the start becomes 11 days back: 7 days back, moved four days earlier.
        assertEquals(today.minusDays(11).toString(), d.startDate.substring(0, 10));
        assertFigures(d, "day", d.startDate, d.endDate);
    }

    @Test
    public void drillDownOpensPeriodAndStepsThroughParent() throws Exception {
        MainActivity main = startMain();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // Point 6, counted from the range start 7 days back, is the day before today.
        Dashboard_Sub sub = drillDown(main, R.id.last_7_days, 6);
        assertEquals("Drilled-Down Dashboard", main.getSupportActionBar().getTitle().toString());
        assertDay(sub, today.minusDays(1));

        // prevPer moves the drilled day one day back.
        sub.getView().findViewById(R.id.prevPer).performClick();
        assertDay(sub, today.minusDays(2));
        sub.getView().findViewById(R.id.nextPer).performClick();
        sub.getView().findViewById(R.id.nextPer).performClick();
        // Two steps forward from two days back reach today, the range's last day. There nextPer is
        // hidden but prevPer stays.
        assertDay(sub, today);
        assertEquals(View.INVISIBLE, sub.getView().findViewById(R.id.nextPer).getVisibility());
        assertEquals(View.VISIBLE, sub.getView().findViewById(R.id.prevPer).getVisibility());
    }

    @Test
    public void drilledWeekAndMonthEndAfterTheirLastDay() throws Exception {
        MainActivity main = startMain();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        // The second-to-last week starts one week before the current week's Sunday (today itself
        // if today is a Sunday).
        LocalDate sunday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).minusWeeks(1);
        Dashboard_Sub week = drillDown(main, R.id.last_12_weeks, -2);
        assertEquals(sunday + "T00:00:00", week.startDate);
        assertFigures(week, "day", sunday + "T00:00:00", sunday.plusDays(6) + "T23:59:59");

        // settle lets the week screen's pending loads finish before going back to the main
        // dashboard.
        settle();
        main.onBackPressed();
        // The second-to-last month starts on the first of last month and ends on its last day.
        LocalDate first = today.withDayOfMonth(1).minusMonths(1);
        Dashboard_Sub month = drillDown(main, R.id.monthly, -2);
        assertEquals(first + "T00:00:00", month.startDate);
        assertFigures(month, "day", first + "T00:00:00", first.plusMonths(1).minusDays(1) + "T23:59:59");

        // A week at the year's end runs from its Sunday into the next year.
        List<String> yearEnd = UtilityMethod.getStartEndDateFromModePer(ChartStructure.DAY_MODE,
                "2026-12-27T00:00:00", ChartStructure.LAST_12_WEEKS_MODE);
        // The week from Sunday the 27th ends six days later, crossing into the next year, with
        // 23:59:00 as its end time.
        assertEquals(Arrays.asList("2026-12-27T00:00:00", "2027-01-02T23:59:00"), yearEnd.subList(0, 2));
    }

    @Test
    public void weekComparedWithPickedDayAtYearEnd() throws Exception {
        MainActivity main = startMain();
        drillDown(main, R.id.last_12_weeks, -2);
        settle();
        shadowOf(main).clickMenuItem(R.id.compare);
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is December. The 30th lies in the week that
        // starts on Sunday the 27th.
        picker.updateDate(2026, 11, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dashboard_Comparison cmp = (Dashboard_Comparison) content(main);
        // The comparison uses the picked day's Sunday-to-Saturday week as its range.
        assertEquals("2026-12-27T00:00:00", field(cmp, null, "startDate"));
        assertEquals("2027-01-02T23:59:00", field(cmp, null, "endDate"));
        JSONArray rows = chartRows("day", "2026-12-27T00:00:00", "2027-01-02T23:59:59");
        BarChart chart = cmp.getView().findViewById(R.id.compareBarChart);
        // Data set 1 holds the picked week's bars, which must match the server's rows for that
        // week.
        waitFor(points(rows), () -> entries(((BarDataSet) chart.getData().getDataSetByIndex(1)).getValues()));

        // The host changes the mode: the reload's fields are worked out again for the new one.
        cmp.setMode(ChartStructure.WEEK_MODE);
        // testKey must be the new mode, comparePer and the last-12-weeks mode joined with no
        // separator.
        assertEquals(ChartStructure.WEEK_MODE + field(cmp, null, "comparePer") + ChartStructure.LAST_12_WEEKS_MODE,
                field(cmp, null, "testKey"));
    }

    @Test
    public void compareShowsDifferencesWithPickedDay() throws Exception {
        MainActivity main = startMain();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        LocalDate drilled = today.minusDays(1);
        Dashboard_Sub sub = drillDown(main, R.id.last_7_days, 6);
        assertDay(sub, drilled);

        shadowOf(main).clickMenuItem(R.id.compare);
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based for DatePicker, hence the minus one.
        picker.updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dashboard_Comparison cmp = (Dashboard_Comparison) content(main);
        assertEquals("Sales Comparisons", main.getSupportActionBar().getTitle().toString());

        JSONArray from = dayRows(drilled);
        JSONArray to = dayRows(today);
        double fromSum = sum(from, "sum"), toSum = sum(to, "sum");
        int fromCount = (int) sum(from, "count"), toCount = (int) sum(to, "count");
        View v = cmp.getView();
        // Each percentage is (from - to) / to * 100 with the sign of from - to. The average
        // compares each period's sum divided by its row count.
        waitFor(percent(fromSum, toSum) + " " + percent(fromCount, toCount) + " "
                        + percent(fromSum / from.length(), toSum / to.length()),
                () -> text(v, R.id.grossPercent) + " " + text(v, R.id.salesPercent) + " " + text(v, R.id.avgSalesPercent));
        BarChart chart = v.findViewById(R.id.compareBarChart);
        // Data set 0 holds the drilled day and data set 1 the picked day, each with one bar per
        // server row.
        assertEquals(points(from), entries(((BarDataSet) chart.getData().getDataSetByIndex(0)).getValues()));
        assertEquals(points(to), entries(((BarDataSet) chart.getData().getDataSetByIndex(1)).getValues()));

        String a = drilled.format(FULL_DAY), b = today.format(FULL_DAY);
        DecimalFormat f = new DecimalFormat("#,##0.00");
        assertEquals(Arrays.asList(a + " ฿" + f.format(fromSum), b + " ฿" + f.format(toSum)), listRows(v, R.id.grossList));
        assertEquals(Arrays.asList(a + " " + f.format(fromCount), b + " " + f.format(toCount)), listRows(v, R.id.salesList));
        // The average rows divide by 24 whatever the row count, and pass through float before
        // formatting, unlike the header average.
        assertEquals(Arrays.asList(a + " ฿" + f.format((float) (fromSum / 24)), b + " ฿" + f.format((float) (toSum / 24))),
                listRows(v, R.id.avgSalesList));
    }

    @Test
    public void categorySalesGroupsSortsAndTotals() throws Exception {
        MainActivity main = startMain();
        Dashboard_Main d = openDashboard(main);
        shadowOf(main).clickMenuItem(R.id.last_7_days);
        assertFigures(d, "day", d.startDate, d.endDate);
        d.getView().findViewById(R.id.ivToCategoryDetail).performClick();
        idle();
        DashboardDetailFragment detail = (DashboardDetailFragment) content(main);
        assertEquals("Category Sales", main.getSupportActionBar().getTitle().toString());
        View v = detail.getView();

        // Each option groups the same range differently, and the default order is by value,
        // descending.
        assertDetail(v, "category", d.startDate, d.endDate, false);
        shadowOf(main).clickMenuItem(R.id.sku);
        assertDetail(v, "sku", d.startDate, d.endDate, false);
        shadowOf(main).clickMenuItem(R.id.item);
        assertDetail(v, "item", d.startDate, d.endDate, false);

        assertEquals("Gross ▼", text(v, R.id.tvSaleSort));
        // Clicking the sort header flips the arrow and reorders the rows by ascending value.
        v.findViewById(R.id.tvSaleSort).performClick();
        assertEquals("Gross ▲", text(v, R.id.tvSaleSort));
        assertDetail(v, "item", d.startDate, d.endDate, true);

        // Back while a reload runs: its answer reaches the fragment after it has left.
        shadowOf(main).clickMenuItem(R.id.category);
        main.onBackPressed();
        settle();
        // assertSame: going back returns to the same Dashboard_Main instance, not a new one.
        assertSame(d, content(main));
    }

    @Test
    public void detailRowsShowSeparatorAgainWhenRecycled() throws Exception {
        MainActivity main = startMain();
        Dashboard_Main d = openDashboard(main);
        d.getView().findViewById(R.id.ivToCategoryDetail).performClick();
        idle();
        View v = content(main).getView();
        assertDetail(v, "category", d.startDate, d.endDate, false);
        // The holder that was last among the 3 categories is reused for a middle SKU row.
        shadowOf(main).clickMenuItem(R.id.sku);
        assertDetail(v, "sku", d.startDate, d.endDate, false);
        RecyclerView rv = v.findViewById(R.id.rvCategoryDetail);
        // Only the row at the last adapter position hides vSeparateLine. Every other row,
        // including a reused holder, must show it.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            boolean last = rv.getChildAdapterPosition(row) == rv.getAdapter().getItemCount() - 1;
            assertEquals("row " + i, last ? View.GONE : View.VISIBLE, row.findViewById(R.id.vSeparateLine).getVisibility());
        }
    }

    // ---- helpers

    private static Dashboard_Main openDashboard(MainActivity main) throws Exception {
        openDrawerItem(main, R.id.action_dashboard);
        Dashboard_Main d = (Dashboard_Main) content(main);
        // mChartStructure is set once the first chart load is in, so callers find the chart
        // filled.
        waitUntil(() -> d.mChartStructure != null);
        return d;
    }

    /** The range from the menu, then a long press on point i (counted from the end if negative) and Yes in the "Drill Down" dialog. */
    private static Dashboard_Sub drillDown(MainActivity main, int range, int i) throws Exception {
        Dashboard_Main d = openDashboard(main);
        shadowOf(main).clickMenuItem(range);
        assertFigures(d, d.gran, d.startDate, d.endDate);
        LineChart chart = d.getView().findViewById(R.id.compareBarChart);
        int n = d.mChartStructure.getItems().size();
        // A negative i counts from the end. For example, with n = 13, i = -2 becomes 11, while any
        // i from 0 to n-1 stays as it is.
        i = (i + n) % n;
        // Points are spread evenly across the width: point 0 at x 0 and point n-1 at the full
        // width.
        float x = chart.getWidth() * i / (n - 1f);
        chart.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, chart.getHeight() / 2f));
        // Two seconds of fake time between down and up make the press long enough to count as a
        // long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        chart.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, chart.getHeight() / 2f));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Drill Down", shadowOf(dialog).getTitle().toString());
        // The message names the label of the pressed point, which confirms that x hit point i.
        assertEquals("Do you want to drill down into " + d.mChartStructure.getLabels().get(i),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return (Dashboard_Sub) content(main);
    }

    /** The drilled screen shows that day, hour by hour. */
    private static void assertDay(Dashboard_Sub sub, LocalDate day) throws Exception {
        assertEquals(day.format(FULL_DAY), text(sub.getView(), R.id.perText));
        assertEquals("hour", sub.gran);
        assertEquals(day + "T00:00:00", sub.startDate);
        assertFigures(sub, "hour", day + "T00:00:00", day + "T23:59:59");
    }

    /** Gross, sales, average, the line's points and the category bars equal the server's figures. */
    private static void assertFigures(Dashboard_Main d, String gran, String start, String end) throws Exception {
        JSONArray rows = chartRows(gran, start, end);
        double sum = sum(rows, "sum");
        View v = d.getView();
        LineChart chart = v.findViewById(R.id.compareBarChart);
        // All the figures are joined into one string, so waitFor retries until gross, sales count,
        // average (sum divided by the row count) and line points all match together.
        waitFor("฿" + MONEY.format(sum) + " " + (int) sum(rows, "count") + " ฿" + MONEY.format(sum / rows.length())
                        + " " + points(rows),
                () -> text(v, R.id.grossText) + " " + text(v, R.id.salesText) + " " + text(v, R.id.avgSalesText) + " "
                        + entries(((LineData) chart.getData()).getDataSetByIndex(0).getValues()));
        // The category bars are checked for the same start and end, grouped by category whatever
        // the gran.
        JSONArray cats = detail("category", start, end);
        List<String> bars = new ArrayList<>();
        for (int i = 0; i < cats.length(); i++) {
            bars.add(cats.getJSONObject(i).getString("name") + " ฿"
                    + new DecimalFormat("#,##0.00").format(cats.getJSONObject(i).getDouble("value")));
        }
        waitFor(bars, () -> recyclerRows(v.findViewById(R.id.rvCategory), R.id.tvProgressText, R.id.tvProgressValue));
    }

    /** The rows grouped by option, sorted by value, and their total. */
    private static void assertDetail(View v, String option, String start, String end, boolean asc) throws Exception {
        JSONArray rows = detail(option, start, end);
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) sorted.add(rows.getJSONObject(i));
        // Sorts by value, descending unless asc is set. optDouble gives NaN when a row has no
        // value.
        sorted.sort((x, y) -> Double.compare(x.optDouble("value"), y.optDouble("value")) * (asc ? 1 : -1));
        List<String> expected = new ArrayList<>();
        DecimalFormat f = new DecimalFormat("#,##0.00");
        for (JSONObject r : sorted) {
            expected.add(r.getString("name") + " X " + r.getInt("count") + " ฿" + f.format(r.getDouble("value")));
        }
        RecyclerView rv = v.findViewById(R.id.rvCategoryDetail);
        // Equal values may come in either order: compare the rows as sets, then the values' order.
        waitFor(sortedCopy(expected), () -> sortedCopy(recyclerRows(rv, R.id.tvItemName, R.id.tvItemValue)));
        List<String> shown = recyclerRows(rv, R.id.tvItemName, R.id.tvItemValue);
        for (int i = 0; i < shown.size(); i++) {
            // The greedy pattern strips everything up to the last " ฿", so only the values are
            // compared position by position.
            assertEquals(expected.get(i).replaceAll(".* ฿", ""), shown.get(i).replaceAll(".* ฿", ""));
        }
        // The total covers every row for the option and range.
        assertEquals("฿" + f.format(sum(rows, "value")), text(v, R.id.tvTotalValue));
    }

    private static JSONArray detail(String option, String start, String end) throws Exception {
        // nameMap renames the aggregates, so each row carries value (the sum) and count, the keys
        // read below.
        return new JSONObject(call("/mobile/dashboard/getcategorydetaildata", new JSONObject().put("option", option)
                .put("start", start).put("end", end).put("agg", "count,sum")
                .put("nameMap", new JSONObject().put("sum", "value").put("count", "count")).toString())).getJSONArray("rows");
    }

    /** The server's chart rows: count and sum per gran from start to end. */
    private static JSONArray chartRows(String gran, String start, String end) throws Exception {
        return new JSONObject(call("/mobile/dashboard/getdata", new JSONObject().put("agg", "count,sum")
                .put("gran", gran).put("start", start).put("end", end).toString())).getJSONArray("rows");
    }

    private static JSONArray dayRows(LocalDate day) throws Exception {
        return chartRows("hour", day + "T00:00:00", day + "T23:59:59");
    }

    private static double sum(JSONArray rows, String key) throws Exception {
        double s = 0;
        // An empty array gives 0.
        for (int i = 0; i < rows.length(); i++) s += rows.getJSONObject(i).getDouble(key);
        return s;
    }

    private static List<Float> points(JSONArray rows) throws Exception {
        List<Float> out = new ArrayList<>();
        // Each row's sum is cast to float, the type that chart entries hold, so the lists compare
        // equal.
        for (int i = 0; i < rows.length(); i++) out.add((float) rows.getJSONObject(i).getDouble("sum"));
        return out;
    }

    private static List<Float> entries(List<? extends Entry> values) {
        List<Float> out = new ArrayList<>();
        for (Entry e : values) out.add(e.getY());
        return out;
    }

    private static String percent(double from, double to) {
        // For example, from 150 and to 100 give +50.00%, from 50 and to 100 give -50.00%, and
        // equal values give +0.00%.
        return (from - to >= 0 ? "+" : "-") + String.format("%.2f", Math.abs((from - to) / to * 100)) + "%";
    }

    private static List<String> recyclerRows(RecyclerView rv, int textId, int valueId) {
        List<String> out = new ArrayList<>();
        // Only laid-out child views are read, so rows outside the visible area would not appear.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(text(rv.getChildAt(i), textId) + " " + text(rv.getChildAt(i), valueId));
        }
        return out;
    }

    private static List<String> listRows(View v, int id) {
        ListView list = v.findViewById(id);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView builds every row from the adapter, so all rows are read even if the list
            // shows fewer.
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.tvProgressText) + " " + text(row, R.id.tvProgressValue));
        }
        return out;
    }

    private static List<String> sortedCopy(List<String> l) {
        List<String> c = new ArrayList<>(l);
        Collections.sort(c);
        return c;
    }

    private static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and meta state is 0.
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** Waits until the screen shows what is expected, then asserts it (for a clear message). */
    private static <T> void waitFor(T expected, Callable<T> shown) throws Exception {
        // A waitUntil timeout surfaces as an AssertionError. It is swallowed so the final
        // assertEquals reports the expected and shown values.
        try {
            waitUntil(() -> {
                try {
                    return expected.equals(shown.call());
                } catch (RuntimeException e) {
                    return false;
                }
            });
        } catch (AssertionError e) {
            // fall through to the assertion below
        }
        assertEquals(expected, shown.call());
    }
}
