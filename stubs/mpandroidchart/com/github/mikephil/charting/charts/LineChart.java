// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a plain
// chart with the members the app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Transformer;

import java.util.List;

/** A line chart: each set is drawn as a line through its entries, with a dot at each entry. */
public class LineChart extends Chart<LineData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LineData data = getData();
        if (data == null) return;
        float density = getResources().getDisplayMetrics().density;
        Transformer t = getTransformer(YAxis.AxisDependency.LEFT);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            List<Entry> values = set.getValues();
            paint.setStrokeWidth(set.getLineWidth() * density);
            for (int i = 0; i < values.size(); i++) {
                Entry e = values.get(i);
                float x = t.pixelX(e.getX());
                float y = t.pixelY(e.getY());
                if (i > 0) {
                    Entry prev = values.get(i - 1);
                    paint.setColor(set.getColor());
                    canvas.drawLine(t.pixelX(prev.getX()), t.pixelY(prev.getY()), x, y, paint);
                }
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
            }
        }
    }
}
