// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a plain
// chart with the members the app calls, written from its callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.Transformer;

/**
 * The part LineChart and BarChart share: the data, the axes, legend, description and marker they
 * hold, the value-to-pixel mapping, and long presses passed to the gesture listener.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private MarkerView marker;
    private T data;
    private OnChartGestureListener gestureListener;
    private int maxVisibleValueCount;
    private boolean pinchZoom;
    private boolean drawGridBackground;
    private boolean scaleEnabled;
    private final GestureDetector gestureDetector;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onChartLongPressed(e);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    /** The data last set, or null before the first setData. */
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /** The chart reads its data at each draw, so a change only needs a redraw. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Draws the data at once; there is no animation. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    /**
     * Maps between data values and pixels: x linear over the view's width from the data's least
     * to its greatest x, y over the height from the least y (0 or below) to the greatest. Before
     * any data both ranges are 0..0.
     */
    public Transformer getTransformer(YAxis.AxisDependency axis) {
        float xMin = 0, xMax = 0, yMin = 0, yMax = 0;
        if (data != null) {
            xMin = data.getXMin();
            xMax = data.getXMax();
            yMin = Math.min(0, data.getYMin());
            yMax = data.getYMax();
        }
        return new Transformer(xMin, xMax, yMin, yMax, getWidth(), getHeight());
    }
}
