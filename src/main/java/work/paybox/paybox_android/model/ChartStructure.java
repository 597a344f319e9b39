/*
 * Collects time-series chart points, turning each point's timestamp into a short axis label and a
 * longer label according to the structure's mode, and keeping running totals of the points' counts
 * and sums. getFormattedString does the formatting and can also be called on its own. addNewItem
 * calls it with the current mode, so setMode must come before items are added, because stored
 * labels are not recomputed when the mode changes. The items, labels and fullLabels lists grow
 * together and stay index-aligned.
 */
package work.paybox.paybox_android.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChartStructure {

    private String mode = DAY_MODE;
    private String rawData;

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public static String DAY_MODE = "day_mode";
    public static String WEEK_MODE = "week_mode";
    public static String HOUR_MODE = "hour_mode";
    public static String YEAR_MODE = "year_mode";
    public static String LAST_7_DAYS_MODE = "last_7_days_mode";
    public static String LAST_12_WEEKS_MODE = "last_12_weeks_mode";
    /**
     * The constant named for three months carries the text "month_mode", so string comparisons
     * elsewhere must use that value.
     */
    public static String LAST_3_MONTHS_MODE = "month_mode";

    ArrayList<ChartStructureInnerItem> items = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    private ArrayList<String> fullLabels = new ArrayList<>();


    /**
     * Returns {label, fullLabel}; both are null if time does not parse as yyyy-MM-dd'T'HH:mm:ss,
     * because the exception is only printed. Formats use the default locale and time zone, and a
     * mode matching no constant keeps the yyyyMMdd and dd MMMM yyyy defaults.
     */
    public static String[] getFormattedString(String time, String mode) {
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat defaultLabelFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat defaultFullLabelFormat = new SimpleDateFormat("dd MMMM yyyy");
        Calendar cal = null;

        if (mode.equals(LAST_7_DAYS_MODE)) {
            defaultLabelFormat = new SimpleDateFormat("dd MMM");
        } else if (mode.equals(LAST_12_WEEKS_MODE)) {
            defaultLabelFormat = new SimpleDateFormat("yyyyMMdd");
            defaultFullLabelFormat = new SimpleDateFormat("yyyy");
            // A non-null calendar marks the two week modes, whose labels are replaced after
            // parsing by week-of-year text.
            cal = Calendar.getInstance();

        } else if (mode.equals(YEAR_MODE)) {
            defaultLabelFormat = new SimpleDateFormat("yyyy");
            defaultFullLabelFormat = new SimpleDateFormat("yyyy");

        } else if (mode.equals(LAST_3_MONTHS_MODE)) {
            defaultLabelFormat = new SimpleDateFormat("MMM");
            defaultFullLabelFormat = new SimpleDateFormat("MMMM yyyy");

        } else if (mode.equals(WEEK_MODE)) {
            defaultLabelFormat = new SimpleDateFormat("yyyyMMdd");
            defaultFullLabelFormat = new SimpleDateFormat("yyyy");
            cal = Calendar.getInstance();

        } else if (mode.equals(DAY_MODE)) {
            defaultLabelFormat = new SimpleDateFormat("dd MMM");
        } else if (mode.equals(HOUR_MODE)) {
            // 12-hour clock with an AM/PM marker; the full label keeps the day-month-year default.
            defaultLabelFormat = new SimpleDateFormat("hh a");
        }

        String label = null;
        String fullLabel = null;

        try {
            Date date = iso8601Format.parse(time);

            label = defaultLabelFormat.format(date);
            fullLabel = defaultFullLabelFormat.format(date);

            // The week number follows the default locale's week rules; week 12 yields label "Wk12"
            // and full label "Week 12, " followed by the year.
            if (cal != null) {
                cal.setTime(date);
                String weekNo = String.valueOf(cal.get(Calendar.WEEK_OF_YEAR));
                fullLabel = "Week " + weekNo + ", " + fullLabel;
                label = "Wk" + weekNo;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        String[] ret = new String[2];
        ret[0] = label;
        ret[1] = fullLabel;

        return ret;
    }

    private int sumCount = 0;
    private double sumValue = 0;

    public void addNewItem(ChartStructureInnerItem item) {
        items.add(item);

        String[] labels = getFormattedString(item.getTime(), mode);

        this.labels.add(labels[0]);
        this.fullLabels.add(labels[1]);

        // Totals change only after the item and its labels are stored, so a failing conversion
        // here leaves the lists one entry ahead of the totals.
        double value = Double.valueOf(item.getSum());
        int count = Integer.valueOf(item.getCount());
        sumCount += count;
        sumValue += value;
    }

    /**
     * The getters hand out the live lists, so changes made by callers affect this structure.
     */
    public ArrayList<ChartStructureInnerItem> getItems() {
        return this.items;
    }

    public ArrayList<String> getLabels() {
        return this.labels;
    }

    public ArrayList<String> getFullLabels() {
        return this.fullLabels;
    }

    public int getSumCount() {
        return this.sumCount;
    }

    public double getSumValue() {
        return this.sumValue;
    }

}
