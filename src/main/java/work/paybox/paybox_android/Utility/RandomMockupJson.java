/*
 * Builds fake list data as strings for demos. getJsonArrayMockup takes a map from field name to a
 * type spec such as "int:1;100" and produces length objects, with each field filled by a random or
 * sequential value. The other methods return fixed JSON samples. The generated array quotes keys
 * and values with single quotes, so it is not strict JSON, and field order follows the HashMap's
 * iteration order.
 */
package work.paybox.paybox_android.Utility;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class RandomMockupJson {

    /**
     * Pool for the "string" spec: ASCII letters only, no digits.
     */
    private static String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    public static String getJsonArrayMockup(HashMap<String,String> item, int length) {
        String json = "";

        Random r = new Random();

        // These are the bounds for random "date" and "datetime" values. start is reassigned by the
        // sequential datetime modes and keeps that value for later fields and objects, so a random
        // date drawn afterwards uses the moved lower bound.
        long start = Timestamp.valueOf("2018-01-01 00:00:00").getTime();
        long end = Timestamp.valueOf("2018-12-31 00:58:00").getTime();

        // Date and date-time formats
        SimpleDateFormat sdfDate = new SimpleDateFormat("d MMMM yyyy");
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Calendar cal = Calendar.getInstance();

        for (int i = 0; i < length; i++) {
            // json still holds the initial literal only before the first object, so a separating
            // comma is added from the second object on.
            if (json != "") {
                json += ",";
            }
            json += "{";
            String iteration = "";
            for (Map.Entry<String , String> entry: item.entrySet()) {
                if (iteration != "") {
                    iteration += ",";
                }
                // The spec is split on ':' into a type name and an argument; a spec without ':'
                // gives only the type name, and types that read formatString[1] then throw
                // ArrayIndexOutOfBoundsException.
                String[] formatString = entry.getValue().split(":");

                switch(formatString[0]) {
                    case "count": {
                        // Objects are numbered from 1, so the third object gets '3'.
                        iteration += "'" + entry.getKey() + "':'" + (i + 1) + "'";
                        break;
                    }
                    case "int": {
                        String[] range = formatString[1].split(";");
                        Float start_num = Float.parseFloat(range[0]);
                        Float end_num = Float.parseFloat(range[1]);
                        // Picks an integer from the rounded start (inclusive) to the rounded end
                        // (exclusive), formatted with grouping; "int:1000;5000" can give '3,417'.
                        // Equal or reversed bounds make nextInt throw IllegalArgumentException.
                        String value = String.format("%,d",r.nextInt(Math.round(end_num) - Math.round(start_num)) + Math.round(start_num));
                        iteration += "'" + entry.getKey() + "':'" + value + "'";
                        break;
                    }
                    case "double": {
                        String[] range = formatString[1].split(";");
                        Float start_num = Float.parseFloat(range[0]);
                        Float end_num = Float.parseFloat(range[1]);
                        // Uniform float in [start, end) printed with two decimals and grouping;
                        // "double:10;20" may give '14.73'.
                        String value = String.format("%,.2f",start_num + r.nextFloat() * (end_num - start_num));
                        iteration += "'" + entry.getKey() + "':'" + value + "'";
                        break;
                    }
                    case "string": {
                        // "string:8" gives eight random letters, and 0 gives an empty value.
                        int strlen = Integer.parseInt(formatString[1]);
                        String rand_str = "";
                        for (int cnt = 0; cnt < strlen; cnt++) {
                            rand_str += characters.charAt(r.nextInt(characters.length()));
                        }
                        iteration += "'" + entry.getKey() + "':'" + rand_str + "'";
                        break;
                    }
                    case "time": {
                        // This is a random millisecond offset within one day, but Time.toString
                        // prints it in the default time zone, so the shown HH:mm:ss is shifted by
                        // the zone's UTC offset and wraps past midnight.
                        int randomTime = r.nextInt(24 * 60 * 60 * 1000);
                        Time rtime = new Time(randomTime);
                        iteration += "'" + entry.getKey() + "':'" + rtime.toString() + "'";
                        break;
                    }
                    case "date": {
                        // Random instant between start and end inclusive, shown as day, full month
                        // name and year in the default locale.
                        Date randomDate = new Date(start + (long)(Math.random() * (end - start + 1)));
                        iteration += "'" + entry.getKey() + "':'" + sdfDate.format(randomDate) + "'";
                        break;
                    }
                    case "datetime": {
                        String range[] = formatString[1].split(";");
                        // Sequential mode needs a spec like "datetime:x;day;10", where range[1]
                        // names the unit, range[2] the first number, and object i adds i to that
                        // number; range[0] is not read. Any other form draws a random datetime
                        // between start and end.
                        if (range.length >= 3 && (!range[1].equals("") && !range[2].equals(""))) {
                            int num = Integer.valueOf(range[2]);
                            String mode = range[1];
                            if (mode.equals("day")) {
                                Calendar mcal = Calendar.getInstance();
                                // The day, week and hour variants start from the current moment,
                                // so only the named field is fixed and the year and time of day
                                // come from now; num 10 with i 2 gives day 12 of the current year.
                                mcal.set(Calendar.DAY_OF_YEAR, num + i);
                                start = mcal.getTimeInMillis();
                            } else if (mode.equals("week")) {
                                Calendar mcal = Calendar.getInstance();
                                mcal.set(Calendar.WEEK_OF_YEAR, num + i);
                                start = mcal.getTimeInMillis();
                            } else if (mode.equals("month")) {
                                // Months here are 1-based: num 1 with i 0 gives midnight on 1
                                // January of the hard-coded year, and i 1 gives 1 February.
                                int monthNum = num + i;
                                // 2018-01-01 00:00:00
                                String monthStr = "2018-" + (monthNum < 10 ? "0" + String.valueOf(monthNum) : String.valueOf(monthNum)) + "-01 00:00:00";
                                start = Timestamp.valueOf(monthStr).getTime();
                            } else if (mode.equals("year")) {
                                // 2010-01-01 00:00:00
                                String yearStr = String.valueOf(num + i) + "-01-01 00:00:00";
                                // num 2010 gives one object per year, each at midnight on 1
                                // January.
                                start = Timestamp.valueOf(yearStr).getTime();
                            } else if (mode.equals("hour")) {
                                // A fourth part in yyyy-MM-dd'T'HH:mm:ss form supplies the base
                                // date for the hour; if parsing fails, the stack trace is printed
                                // and the current date is used.
                                if (range.length >= 4) {
                                    Calendar mcal = Calendar.getInstance();
                                    try {
                                        mcal.setTime(sdfDateTime.parse(range[3]));
                                    } catch (ParseException ex) {
                                        ex.printStackTrace();
                                    }
                                    mcal.set(Calendar.HOUR_OF_DAY, num + i);
                                    start = mcal.getTimeInMillis();
                                } else {
                                    // Without a base date, hours count from midnight on the first
                                    // day of the hard-coded year; num 9 with i 0 gives 09:00.
                                    String hourStr = "2018-01-01 " + String.valueOf(num + i) + ":00:00";
                                    start = Timestamp.valueOf(hourStr).getTime();
                                }
                            }

                            // An unknown unit leaves start unchanged, so the output is whatever
                            // start last held.
                            Date randomDate = new Date(start);
                            iteration += "'" + entry.getKey() + "':'" + sdfDateTime.format(randomDate) + "'";
                        } else {
                            Date randomDate = new Date(start + (long)(Math.random() * (end - start + 1)));
                            iteration += "'" + entry.getKey() + "':'" + sdfDateTime.format(randomDate) + "'";
                        }
                        break;
                    }
                    default: {
                        // Any other spec is copied through as a literal, so "status" mapped to
                        // "ok" yields 'status':'ok'.
                        iteration += "'" + entry.getKey() + "':'" + entry.getValue() + "'";
                        break;
                    }
                }
            }
            json += iteration + "}";
        }
        // A length of zero gives "[]".
        return "[" + json + "]";
    }

    // DEMO ONLY
    public static String getMockupCategory() {
        String json = "";
        // Fixed sample with a status field and five category rows whose sale values are strings;
        // it is double-quoted JSON, unlike the generated arrays.
        json = "{\n" +
                "\t\"status\":\"success\",\n" +
                "\t\"rows\":[\n" +
                "\t\t{\"name\":\"Hot Drinks\", \"time\":\"2017/01/01 00:00:00\", \"sale\":\"762.00\"}, \n" +
                "\t\t{\"name\":\"Cold Drinks\", \"time\":\"2017/01/01 00:00:00\", \"sale\":\"634.25\"}, \n" +
                "\t\t{\"name\":\"Pastries\", \"time\":\"2017/01/01 00:00:00\", \"sale\":\"188.00\"}, \n" +
                "\t\t{\"name\":\"Merchandise\", \"time\":\"2017/01/01 00:00:00\", \"sale\":\"126.76\"}, \n" +
                "\t\t{\"name\":\"Coffee Beans\", \"time\":\"2017/01/01 00:00:00\", \"sale\":\"96.26\"}\n" +
                "\t]\n" +
                "}\n";

        return json;
    }

    // DEMO ONLY
    public static String getMockupCategoryDetail() {
        String json = "";
        // Same five categories, with a count and a value per row in place of time and sale.
        json = "{\n" +
                "\t\"status\":\"success\",\n" +
                "\t\"rows\":[\n" +
                "\t\t{\"name\":\"Hot Drinks\", \"count\":\"14\", \"value\":\"762.00\"}, \n" +
                "\t\t{\"name\":\"Cold Drinks\", \"count\":\"16\", \"value\":\"634.25\"}, \n" +
                "\t\t{\"name\":\"Pastries\", \"count\":\"31\", \"value\":\"188.00\"}, \n" +
                "\t\t{\"name\":\"Merchandise\", \"count\":\"21\", \"value\":\"126.76\"}, \n" +
                "\t\t{\"name\":\"Coffee Beans\", \"count\":\"5\", \"value\":\"96.26\"}\n" +
                "\t]\n" +
                "}\n";

        return json;
    }

    // DEMO ONLY
    public static String getMockupConfirmShfit() {
        String json = "";
        // Fixed sample holding a top-level vendings array of five shifts; the ids, withdraw and
        // deposit are JSON numbers, while error is the string "true" or "false".
        json = "{\"vendings\":[\n" +
                "{\"vending_id\":3,\"shift_id\":248,\"place\":\"Demo Spot(2)\",\"open_at\":\"2018-03-28T10:41:06.967368Z\",\"close_at\":\"2018-03-28T10:41:06.97002Z\",\"withdraw\":2100,\"deposit\":0,\"error\":\"true\"}," +
                "\n{\"vending_id\":3,\"shift_id\":242,\"place\":\"Demo Spot(2)\",\"open_at\":\"2018-03-27T07:56:20.476023Z\",\"close_at\":\"2018-03-27T07:56:20.47871Z\",\"withdraw\":2100,\"deposit\":0,\"error\":\"false\"}," +
                "\n{\"vending_id\":3,\"shift_id\":241,\"place\":\"Demo Spot(2)\",\"open_at\":\"2018-03-27T07:56:20.179665Z\",\"close_at\":\"2018-03-27T07:56:20.203536Z\",\"withdraw\":4351,\"deposit\":0,\"error\":\"true\"}," +
                "\n{\"vending_id\":3,\"shift_id\":240,\"place\":\"Demo Spot(2)\",\"open_at\":\"2018-03-27T07:56:19.879225Z\",\"close_at\":\"2018-03-27T07:56:19.887699Z\",\"withdraw\":2100,\"deposit\":0,\"error\":\"false\"}," +
                "\n{\"vending_id\":3,\"shift_id\":239,\"place\":\"Demo Spot(2)\",\"open_at\":\"2018-03-24T05:13:53.329804Z\",\"close_at\":\"2018-03-26T04:07:02.551587Z\",\"withdraw\":1003,\"deposit\":3000,\"error\":\"true\"}" +
                "\n]\n}\n";

        return json;
    }
}
