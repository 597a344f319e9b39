// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a plain
// chart with the members the app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Transformer;

/**
 * A bar chart. Each whole x from the data's least to its greatest gets one slot of equal width;
 * the sets' bars for that x stand side by side in it, each the data's bar width (a fraction of
 * the slot) wide.
 */
public class BarChart extends Chart<BarData> {
    private final Paint paint = new Paint();
    private boolean drawBarShadow;
    private boolean drawValueAboveBar;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    public BarData getBarData() {
        return getData();
    }

    /** The sets' bars are always drawn side by side in each slot, so there is nothing to lay out. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarData data = getData();
        if (data == null) return;
        Transformer t = getTransformer(YAxis.AxisDependency.LEFT);
        float slot = getWidth() / (data.getXMax() - data.getXMin() + 1);
        float barWidth = slot * data.getBarWidth();
        float bottom = t.pixelY(0);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            paint.setColor(set.getColor());
            for (BarEntry e : set.getValues()) {
                float left = (e.getX() - data.getXMin()) * slot + s * barWidth;
                canvas.drawRect(left, t.pixelY(e.getY()), left + barWidth, bottom, paint);
            }
        }
    }
}
