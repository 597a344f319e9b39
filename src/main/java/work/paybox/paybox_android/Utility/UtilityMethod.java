/*
 * Formats money amounts and turns server timestamps and chart-period dates into display text or
 * date windows. The three static date formats are shared by every call. utfTimeToLocalTime and
 * getDateTimeZoneAndFormat set the zones on `sdf` and `output` at the start of each call, so the
 * UTC parse does not depend on earlier calls. getStartEndDateFromModePer turns a chosen chart
 * bucket into a start and end window. It returns the window together with bucket settings as a
 * seven-item list that callers read by position.
 */
package work.paybox.paybox_android.Utility;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import work.paybox.paybox_android.api.Api;
import work.paybox.paybox_android.model.ChartStructure;

public class UtilityMethod {
    public interface IDashboardOwner {
        ChartStructure getChartStructure ();
        Boolean isRootOwner ();
    }

    /**
     * Minute-level display pattern. Its zone is never set in the shown code, so it stays the
     * device default it got when built.
     */
    static private SimpleDateFormat dtf = new SimpleDateFormat ("yyyy-MM-dd HH:mm");
    /**
     * Parses server timestamps that carry no zone; each converting call sets its zone to UTC
     * before parsing.
     */
    static private SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * Same pattern as `sdf` but used for output; each conversion sets it to the device zone first.
     */
    static private SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    static public String createMobileURI (String relPath) {
        return Api.INSTANCE.getBaseMobileURL() + relPath;
    }

    /**
     * Two decimals with grouping, e.g. 1234.5 gives "1,234.50". The grouping and decimal signs
     * follow the default locale.
     */
    static public String toFloatStr (Float amount) {
        return new DecimalFormat ("#,##0.00").format (amount);
    }

    /**
     * Whole number with grouping, e.g. 12345 gives "12,345".
     */
    static public String toIntStr (Integer amount) {
        return new DecimalFormat ("#,##0").format (amount);
    }

    /**
     * Reads the text as UTC and writes it back in the same pattern in the device zone, e.g.
     * 12:00:00 becomes 19:00:00 in a UTC+7 zone. parse reads from the start and may ignore
     * trailing text such as fractional seconds. If parsing fails, the stack trace is printed and
     * the input comes back unchanged.
     */
    static public String utfTimeToLocalTime (String _gmtTime) {
        output.setTimeZone(TimeZone.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String raw = _gmtTime;
        try {
            Date result = sdf.parse(_gmtTime);
            raw = output.format(result);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return raw;
    }

    static public String localTimeToUTFTime (String _localTime) {
        return _localTime;
    }

    /**
     * Parses as UTC like utfTimeToLocalTime but formats with `dtf`, so seconds and the 'T' are
     * dropped. If parsing fails, the input is returned unchanged.
     */
    static public String getDateTimeZoneAndFormat (String _gmtTime) {
        output.setTimeZone(TimeZone.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String result = _gmtTime;
        try {
            Date date = sdf.parse(_gmtTime);
            result = dtf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Shifts currentDate by diff units, going back when diff is negative. The unit is a day for
     * the 7-day mode, a week for the 12-week mode, and a month otherwise. Modes are matched by
     * reference, so callers pass the ChartStructure constants themselves.
     */
    static public Date getDateFromDiff (String modePeriod, int diff, Date currentDate) {

            int diffScope = Calendar.MONTH;
            if (modePeriod == ChartStructure.LAST_7_DAYS_MODE) {
                diffScope = Calendar.DATE;
            } else if (modePeriod == ChartStructure.LAST_12_WEEKS_MODE) {
                diffScope = Calendar.WEEK_OF_MONTH;
            }

            Calendar c = new GregorianCalendar();
            c.setTime(currentDate);
            c.add(diffScope, diff);
            return c.getTime();
    }

    /**
     * Labels a chart bucket: "dd/MMM" for the 7-day mode, "dd/MMMM" for hour mode, "Week N" from
     * the calendar's week of year for 12 weeks, and the full month name otherwise. Month names
     * follow the default locale.
     */
    static public String convertRangeFormat (String modePeriod, Date date) {
        SimpleDateFormat sdf = null;
        if (modePeriod == ChartStructure.LAST_7_DAYS_MODE) {
            sdf = new SimpleDateFormat ("dd/MMM");
        } else if (modePeriod == ChartStructure.HOUR_MODE) {
            sdf = new SimpleDateFormat ("dd/MMMM");
        } else if (modePeriod == ChartStructure.LAST_12_WEEKS_MODE) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            int weekOfYear = calendar.get (Calendar.WEEK_OF_YEAR);
            return "Week " + weekOfYear;
        } else {
            sdf = new SimpleDateFormat ("MMMM");
        }

        return sdf.format (date);
    }

    /**
     * currentRange is a timestamp in the server pattern and previewRange names the period it was
     * picked from. The list holds, in order: start, end, unit ("hour" or "day"), bucket count,
     * valueFor, selectedDate, and mode with both ranges appended. With both ranges empty, or a
     * previewRange that matches no branch, start, end, unit and valueFor stay empty and the count
     * stays 12. A parse failure keeps whatever was set before it.
     */
    static public ArrayList<String> getStartEndDateFromModePer (String mode, String currentRange, String previewRange) {
        ArrayList<String> result = new ArrayList();

        String startDate = "";
        String endDate = "";
        String valueFor = "";
        String calType = "";
        // stays empty unless a known preview range is handled
        String selectedDate = "";
        int range = 12;
        String inputDateFormat = "yyyy-MM-dd'T'HH:mm:ss";
        SimpleDateFormat formatter = new SimpleDateFormat(inputDateFormat);
        Calendar cal = Calendar.getInstance();

        if (currentRange.equals("") && previewRange.equals("")) {
            if (mode != ChartStructure.HOUR_MODE && mode != ChartStructure.LAST_7_DAYS_MODE &&
                    mode != ChartStructure.LAST_12_WEEKS_MODE && mode != ChartStructure.LAST_3_MONTHS_MODE &&
                    mode != ChartStructure.DAY_MODE && mode != ChartStructure.WEEK_MODE && mode != ChartStructure.YEAR_MODE) {

                String defaultMode = ChartStructure.HOUR_MODE;
            }
        } else {
            mode = mode + currentRange + previewRange;

            try {
                // Day view with 8 hour buckets: the window runs from 00:00 to 23:59 of the parsed
                // day. Seconds are kept from the input, so an input ending T10:15:30 gives
                // 00:00:30 and 23:59:30.
                if (previewRange.equals (ChartStructure.LAST_7_DAYS_MODE) || previewRange.equals (ChartStructure.DAY_MODE)) {
                    calType = "hour";
                    range = 8;
                    valueFor = "09";
                    selectedDate = currentRange;

                    cal.setTime(formatter.parse(currentRange));
                    cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
                    startDate = formatter.format(cal.getTime());

                    cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
                    endDate = formatter.format(cal.getTime());

                } else if (previewRange.equals(ChartStructure.LAST_12_WEEKS_MODE) || previewRange.equals(ChartStructure.WEEK_MODE)) {
                    // Week view with 7 day buckets, starting from the Sunday found below.
                    calType = "day";
                    range = 7;

                    cal.clear();
                    cal.setTime(formatter.parse(currentRange));
                    // The week starts on the Sunday on or before the parsed date, in whatever year.
                    cal.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));

                    // Day of year of that Sunday, not of the parsed date. A week that began in
                    // late December gives a value near 360 even for a January input.
                    int day = cal.get(Calendar.DAY_OF_YEAR);
                    valueFor = String.valueOf(day);
                    selectedDate = currentRange;

                    startDate = formatter.format(cal.getTime());

                    // The end is the last minute of the Saturday after it, e.g. 2027-01-02 for the
                    // week of 2026-12-27.
                    cal.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - Calendar.SUNDAY);
                    cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
                    endDate = formatter.format(cal.getTime());
                } else if (previewRange.equals(ChartStructure.LAST_3_MONTHS_MODE)) {
                    // The bucket count is the number of days in the parsed month, e.g. 29 for a
                    // leap-year February. The start is the parsed timestamp itself, not the first
                    // of the month.
                    calType = "day";

                    cal.clear();
                    cal.setTime(formatter.parse(currentRange));

                    range = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
                    valueFor = String.valueOf(cal.get(Calendar.DAY_OF_YEAR));
                    selectedDate = currentRange;
                    startDate = formatter.format(cal.getTime());

                    // The end is the last minute of the month's last day, as in the day branch.
                    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    cal.set(Calendar.HOUR_OF_DAY, cal.getActualMaximum(Calendar.HOUR_OF_DAY));
                    cal.set(Calendar.MINUTE, cal.getActualMaximum(Calendar.MINUTE));
                    endDate = formatter.format(cal.getTime());

                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Callers read these by index, so the order here must not change.
        result.add(startDate);
        result.add(endDate);
        result.add(calType);
        result.add(String.valueOf(range));
        result.add(valueFor);
        result.add(selectedDate);
        result.add(mode);

        return result;
    }
}
