// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a plain
// chart with the members the app calls, written from its callers.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A view for a chart's marker, holding the layout given to it. The stand-in chart keeps the
 * marker but does not draw it.
 */
public class MarkerView extends FrameLayout {
    private Chart<?> chartView;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called with the entry to show; subclasses fill their views from it. */
    public void refreshContent(Entry e, Highlight highlight) {
    }

    /** Where the marker sits relative to its entry's point. */
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }

    public void setChartView(Chart<?> chart) {
        chartView = chart;
    }
}
