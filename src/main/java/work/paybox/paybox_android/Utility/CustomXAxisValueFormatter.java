/*
 * Formats x-axis values as text labels. A value is rounded to the nearest index into the label
 * list, and that label is returned wrapped in the prefix and suffix. Values without a matching
 * label fall back to the raw number.
 */
package work.paybox.paybox_android.Utility;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;

public class CustomXAxisValueFormatter implements IAxisValueFormatter {
    private String prefix = "";
    private String suffix = "";
    private ArrayList<String> mLabels;

    public CustomXAxisValueFormatter(String prefix, String suffix, ArrayList<String> labels) {
        this.prefix = prefix;
        this.suffix = suffix;
        this.mLabels = labels;
    }

    public void setPrefix(String pre) {
        prefix = pre;
    }
    public void setSuffix(String suf) {
        suffix = suf;
    }
    public void setmLabels(ArrayList<String> labels) { this.mLabels = labels;}

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        String formattedValue;
        // With three labels, 1.6 rounds to 2 and shows the third label, while 2.6 rounds to 3, is
        // out of range and prints as "2.6"; negative values and a null list also print the number.
        if (null != mLabels && mLabels.size() > Math.round(value) && value >= 0) {
            formattedValue = prefix + mLabels.get(Math.round(value)) + suffix;
        } else {
            formattedValue = prefix + String.valueOf(value) + suffix;
        }

        return formattedValue;
    }
}
