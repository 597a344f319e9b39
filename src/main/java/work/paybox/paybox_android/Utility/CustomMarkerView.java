/*
 * Marker popup shown over a highlighted chart entry. It inflates the chart_marker layout, and on
 * each refresh writes the entry's x and y into the layout's text view as two lines, each passed
 * through its own axis formatter. setFloorX and setFloorY make a value be rounded down before
 * formatting. getOffset places the popup centred above the touched point.
 */
package work.paybox.paybox_android.Utility;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import work.paybox.paybox_android.R;

public class CustomMarkerView extends MarkerView {

    private IAxisValueFormatter xAxisFormatter;
    private IAxisValueFormatter yAxisFormatter;

    private TextView tv;
    /**
     * Both default to false, so values are formatted unrounded until a setter is called; with
     * floorX on, an x of 3.7 reaches the formatter as 3.0.
     */
    private Boolean floorX = false;
    private Boolean floorY = false;

    private MPPointF mOffset;

    public CustomMarkerView(Context context, IAxisValueFormatter xAxisFormatter, IAxisValueFormatter yAxisFormatter) {
        super(context, R.layout.chart_marker);

        this.xAxisFormatter = xAxisFormatter;
        this.yAxisFormatter = yAxisFormatter;

        tv = findViewById(R.id.chartMarker);
    }

    public void setFloorX(Boolean floor) {
        floorX = floor;
    }

    public void setFloorY(Boolean floor) {
        floorY = floor;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float x = e.getX();
        float y = e.getY();
        if (floorX) {
            x = (float)Math.floor(e.getX());
        }
        if (floorY) {
            y = (float)Math.floor(e.getY());
        }
        // The formatters get a null axis, so a formatter that reads its axis argument would
        // receive null here.
        tv.setText(xAxisFormatter.getFormattedValue(x,null) + "\n" + yAxisFormatter.getFormattedValue(y,null));

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // The offset is computed once and cached, so it reflects the view's size at the first
        // call; later size changes are not picked up.
        if (mOffset == null) {
            // center the marker horizontally and place it above the point
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        }
        return mOffset;
    }
}
