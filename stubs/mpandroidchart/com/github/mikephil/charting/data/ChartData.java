// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: a plain
// chart with the members the app calls, written from its callers.
package com.github.mikephil.charting.data;

import java.util.List;

/** A chart's data sets, and the least and greatest x and y over all their entries. */
public abstract class ChartData<S> {
    private final List<S> dataSets;
    private float valueTextSize;
    private boolean drawValues = true;

    protected ChartData(List<S> dataSets) {
        this.dataSets = dataSets;
    }

    /** The entries of one of this data's sets. */
    protected abstract List<? extends Entry> valuesOf(S set);

    public int getDataSetCount() {
        return dataSets.size();
    }

    public S getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** The least and greatest values are read from the entries each time, so there is nothing to redo. */
    public void notifyDataChanged() {
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public float getXMin() {
        return extreme(true, false);
    }

    public float getXMax() {
        return extreme(true, true);
    }

    public float getYMin() {
        return extreme(false, false);
    }

    public float getYMax() {
        return extreme(false, true);
    }

    /** The least or greatest x or y over every entry; 0 when there are none. */
    private float extreme(boolean x, boolean greatest) {
        boolean any = false;
        float result = 0;
        for (S set : dataSets) {
            for (Entry e : valuesOf(set)) {
                float v = x ? e.getX() : e.getY();
                if (!any || (greatest ? v > result : v < result)) {
                    result = v;
                    any = true;
                }
            }
        }
        return result;
    }
}
