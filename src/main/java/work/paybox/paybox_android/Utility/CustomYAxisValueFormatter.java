/*
 * Formats y-axis values as whole numbers with thousands grouping, wrapped in a settable prefix and
 * suffix.
 */
package work.paybox.paybox_android.Utility;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class CustomYAxisValueFormatter implements IAxisValueFormatter {
    private String prefix = "";
    private String suffix = "";
    private DecimalFormat mFormat;

    public CustomYAxisValueFormatter(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
        // No fraction digits are shown, so 1500.4 becomes "1,500"; the grouping symbol follows the
        // default locale.
        this.mFormat = new DecimalFormat("###,###,###,##0");
    }

    public void setPrefix(String pre) {
        prefix = pre;
    }
    public void setSuffix(String suf) {
        suffix = suf;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return prefix + mFormat.format(value) + suffix;
    }
}
