// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a plain
// chart with the members the app calls, written from its callers.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData extends ChartData<LineDataSet> {
    private int valueTextColor;

    public LineData(LineDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    @Override
    protected List<? extends Entry> valuesOf(LineDataSet set) {
        return set.getValues();
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }
}
